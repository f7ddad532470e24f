/*
 * Lets a user set a new password by proving they own a phone number with an SMS code. Tapping the
 * code button posts the number to the SMS endpoint and starts a one-second Timer. Each tick goes
 * to mHandler, which counts time down on the main thread and shows the button as a disabled
 * countdown until time reaches zero. Tapping submit checks that phone, code and password are
 * non-empty, hashes the password with MD5 and posts all three to the reset endpoint. isFinding
 * blocks a second submission until a response or error arrives.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrivik.base.encrypt.MD5;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.TextTools;
import com.solrivik.utils.http.HttpProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Title:FindPwdActivity
 * Description: 忘记密码
 */
public class FindPwdActivity extends BaseActivity {
	private static final String TAG = "FindPwdActivity";
	private EditText phoneEditText;
	private TextView getCodeTextView;
	private EditText codeEditText;
	private EditText pwdEditText;
	/**
	 * Seconds left before the code button is enabled again. Each timer tick lowers it by one, and
	 * a failed SMS request sets it to 0 so the next tick enables the button.
	 */
	private int time = 60;
	/**
	 * Created on the first code request and kept after that; later requests only set time back to
	 * 60.
	 */
	private Timer timer;
	private Handler mHandler;
	private boolean isFinding=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		getCodeTextView = (TextView) findViewById(R.id.getcode);
		phoneEditText = (EditText) findViewById(R.id.phone);
		pwdEditText = (EditText) findViewById(R.id.pwd);
		codeEditText = (EditText) findViewById(R.id.code);
		getCodeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEditText.getText().toString();
				if (TextTools.isNotNull(phone)) {
					getVaildcode(phone);
				} else {
					Toast.makeText(FindPwdActivity.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		findViewById(R.id.find).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEditText.getText().toString();
				String code = codeEditText.getText().toString();
				String pwd = pwdEditText.getText().toString();
				if (TextTools.isNotNull(phone)) {

					if (TextTools.isNotNull(code)) {
						if (TextTools.isNotNull(pwd)) {
							find(phone, MD5.md5Encode(pwd), code);
						} else {
							Toast.makeText(FindPwdActivity.this, "密码不能为空",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(FindPwdActivity.this, "验证码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(FindPwdActivity.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		// Handler() binds to the looper of the thread running onCreate, so ticks sent from the
		// Timer's background thread are handled on the UI thread, where the button may be changed.
		// Example: with time at 60, the first tick makes it 59 and shows the disabled text with
		// 59. The sixtieth tick makes it 0 and restores the enabled button. Ticks keep coming
		// after that, so time keeps falling below zero and the enabled state is set again on each
		// tick.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					time--;
					if (time > 0) {
						resetResend(false);
					} else {
						resetResend(true);
					}
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * The first call schedules a task that first fires after 1000 ms and then every 1000 ms until
	 * onDestroy cancels it.
	 */
	private void resetTimer() {
		if (timer != null) {
			time = 60;
		} else {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			}, 1000, 1000);
		}
	}

	private void resetResend(boolean enabled) {
		getCodeTextView.setEnabled(enabled);
		if (enabled) {
			getCodeTextView.setTextColor(getResources().getColor(
					R.color.config_blue));
			getCodeTextView.setText("获取验证码");
		} else {
			getCodeTextView.setTextColor(getResources().getColor(
					R.color.config_grey_white));
			getCodeTextView.setText("重发（" + time + "秒）");
		}
	}

	/**
	 * resetTimer runs before resetResend(false) so a repeat request shows the full 60 seconds at
	 * once. If the response's result is not 1 (a missing result reads as 0), or Volley reports an
	 * error, time is set to 0. The button is then enabled again on the next tick without any
	 * message to the user.
	 */
	private void getVaildcode(String number) {
		// 发送短信
		resetTimer();// 开始计时
		resetResend(false);
		String url = HttpProperties.getInstance(this).getPropValue("website") +HttpProperties.getInstance(this).getPropValue("url.smsCode");
		Response.Listener<JSONObject> res = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				int code = response.optInt("result", 0);
				if (code != 1) {
					time = 0;
				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", number);
		JsonObjectCookieRequest jsonRequest = new JsonObjectCookieRequest(url,
				params, res, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						time = 0;
					}
				});
		BiDaApplication.getInstance().addToRequestQueue(jsonRequest,
				TAG);
		BiDaApplication.getInstance().startQueue();
	}

	private void find(String number, String pwd, String vaildcode) {
		// 找回密码请求
		if (!isFinding) {
			isFinding=true;
			Toast.makeText(this, "正在找回，请稍等", Toast.LENGTH_SHORT).show();
			String url = HttpProperties.getInstance(this).getPropValue("website") +HttpProperties.getInstance(this).getPropValue("url.findpsd");
			Response.Listener<JSONObject> res = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					isFinding=false;
					// A missing result reads as 0 and falls to the last branch. Result 1 closes
					// the screen, 3 reports a wrong code, 4 shows nothing, and any other value
					// reports an unknown or non-phone user name.
					int code = response.optInt("result", 0);
					if (code == 1) {
						Toast.makeText(FindPwdActivity.this, "密码已找回", Toast.LENGTH_SHORT)
						.show();
						finish();
					}else if(code == 3){
						Toast.makeText(FindPwdActivity.this, "验证码不正确", Toast.LENGTH_SHORT)
						.show();
					}else if(code == 4){		
					}
					else {
						Toast.makeText(FindPwdActivity.this,
								"用户名不存在或不是手机号", Toast.LENGTH_SHORT).show();
					}
				}
			};
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", number);
			params.put("newpsd", pwd);
			params.put("code", vaildcode);

			JsonObjectCookieRequest jsonRequest = new JsonObjectCookieRequest(
					url, params, res, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Clearing the flag lets the user submit again after a network
							// failure.
							isFinding=false;
							Toast.makeText(FindPwdActivity.this, "网络错误，请检查网络后重试",
									Toast.LENGTH_SHORT).show();
						}
					});
			BiDaApplication.getInstance().addToRequestQueue(jsonRequest,
					TAG);
			BiDaApplication.getInstance().startQueue();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen.
		if (timer != null) {
			// Stops the timer's background thread so no further tick messages reach mHandler.
			timer.cancel();
		}
	}
}
