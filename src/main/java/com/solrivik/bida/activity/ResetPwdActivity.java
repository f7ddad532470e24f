/*
 * Changes the signed-in user's password. The save button checks, in order, that the old, new and
 * repeated passwords are non-empty and that the two new entries match as plain text. It then sends
 * MD5 hashes of the old and new passwords to the change endpoint. On success, the plain new
 * password replaces the one held by AccountManager, and also the stored copy if one exists, before
 * the screen closes. isSaving blocks overlapping requests until a response or error arrives.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrivik.base.encrypt.MD5;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.account.AccountDataHelper;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.TextTools;
import com.solrivik.utils.http.HttpProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Title:ResetPwdActivity Description:修改密码
 */
public class ResetPwdActivity extends BaseActivity {
	private static final String TAG = "ResetPwdActivity";
	private Button saveButton;
	private EditText oldpwdEditText;
	private EditText newpwdEditText;
	private EditText surepwdEditText;
	private boolean isSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		oldpwdEditText = (EditText) findViewById(R.id.oldpwd);
		newpwdEditText = (EditText) findViewById(R.id.newpwd);
		surepwdEditText = (EditText) findViewById(R.id.surepwd);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldpwd = oldpwdEditText.getText().toString();
				String newpwd = newpwdEditText.getText().toString();
				String surpwd = surepwdEditText.getText().toString();
				if (TextTools.isNotNull(oldpwd)) {
					if (TextTools.isNotNull(newpwd)) {
						if (TextTools.isNotNull(surpwd)) {
							// The match is checked on the plain text before hashing. Only the
							// first failed check is reported, so each tap shows at most one toast.
							if (newpwd.equals(surpwd)) {
								Map<String, String> params = new HashMap<String, String>();
								params.put("password",
										MD5.md5Encode(oldpwd));
								params.put("newpsd",
										MD5.md5Encode(newpwd));
								// newpwd is passed unhashed because the local copies written on
								// success keep the plain password, not the hash sent to the
								// server.
								save(params, newpwd);
							} else {
								Toast.makeText(ResetPwdActivity.this, "两次输入密码不一致",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ResetPwdActivity.this,
									"再次输入密码不能为空", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ResetPwdActivity.this, "新密码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ResetPwdActivity.this, "原密码不能为空",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	};

	private void save(Map<String, String> params, final String newpwd) {
		// A tap while a request is pending is dropped without feedback. Both listeners reset the
		// flag, so the button works again after any outcome.
		if (!isSaving) {
			isSaving = true;
			String url = HttpProperties.getInstance(this).getPropValue(
					"website")
					+ HttpProperties.getInstance(this).getPropValue(
							"url.changepsd");
			Response.Listener<JSONObject> res = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					isSaving = false;
					// A missing result reads as 0 and lands in the generic failure branch; 3 means
					// the server rejected the old password.
					int code = response.optInt("result", 0);
					if (code == 1) {
						// auto-login reads the stored password
						AccountManager.getInstance(getApplicationContext()).setPassword(newpwd);
						// The stored copy is rewritten only when one already exists, so a user who
						// chose not to keep the password does not have it saved here.
						if (AccountDataHelper.isPasswordPersisted(getApplicationContext())) {
							AccountDataHelper.writePassword(getApplicationContext(), newpwd);
						}
						Toast.makeText(ResetPwdActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}else if(code == 3){
						Toast.makeText(ResetPwdActivity.this, "原密码不正确",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ResetPwdActivity.this, "修改失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}
			};

			JsonObjectCookieRequest jsonRequest = new JsonObjectCookieRequest(
					url, params, res, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							isSaving = false;
							Toast.makeText(ResetPwdActivity.this,
									"网络错误，请检查网络后重试", Toast.LENGTH_SHORT)
									.show();
						}
					});
			BiDaApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
			BiDaApplication.getInstance().startQueue();
		}
	}
}
