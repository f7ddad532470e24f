/*
 * Edits one profile field chosen by the type extra; the nickname is the only field shown. Save
 * reads the text box and, when TextTools accepts the text, posts it to url.edituserinfo through
 * save, where isSaving lets only one request run at a time. On result 1 the cached profile's
 * nickname is updated and the screen closes, and UserActivity.onResume then sees the new name.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.http.HttpProperties;
import com.solrivik.utils.TextTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户修改,包括昵称
 * 
 */
public class UserSetActivity extends BaseActivity {
	private static final String TAG = "UserSetActivity";

	/** 昵称*/
	public static final int TYPE_NICKNAME = 1;

	private View nicknameView;
	private TextView titleView; 
	private Button saveButton;
	private EditText nicknameEditText;
	/**
	 * Only TYPE_NICKNAME is handled; other values leave the screen without a field and Save does
	 * nothing.
	 */
	private int type = TYPE_NICKNAME; // 类型
	/**
	 * Set before the request is queued and cleared in both the response and error listeners, so
	 * taps made while a request runs are dropped.
	 */
	private boolean isSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userset);

		// When the caller passes no type extra, the nickname editor is used.
		type = getIntent().getIntExtra("type", TYPE_NICKNAME);

		initView();
	}

	private void initView() {
		nicknameView = findViewById(R.id.layout_pickname);
		titleView=(TextView) findViewById(R.id.title);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上传
				switch (type) {
				case TYPE_NICKNAME:
					// nicknameEditText is assigned after this listener is registered, but a click
					// can only come after initView has returned, so the field is set by then.
					String nickname = nicknameEditText.getText().toString();
					if (TextTools.isNotNull(nickname)) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("nickname", nickname);
						save(params);
					}
					break;
				}
			}
		});
		
		nicknameEditText = (EditText) findViewById(R.id.pickname);
		switch (type) {
		case TYPE_NICKNAME:
			nicknameView.setVisibility(View.VISIBLE);
			titleView.setText("修改昵称");
			break;
		}
	}

	private void save(final Map<String, String> params) {
		if (!isSaving) {
			isSaving = true;
			String url = HttpProperties.getInstance(this).getPropValue(
					"website")
					+ HttpProperties.getInstance(this).getPropValue(
							"url.edituserinfo");
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject result) {
					isSaving = false;
					
					// Any result other than 1 keeps the screen open with the typed text, so the
					// user can tap Save again.
					int state = result.optInt("result", 0);
					if (state == 1) {
						Toast.makeText(UserSetActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();						
						// Without cached user data the profile screen shows the new name once its
						// own request answers.
						if (BiDaApplication.getInstance().getUserData() != null) {
							BiDaApplication.getInstance().getUserData().nickname = params
									.get("nickname");
						}
						finish();
					} else {
						Toast.makeText(UserSetActivity.this, "修改失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			JsonObjectCookieRequest request = new JsonObjectCookieRequest(url,
					params, listener, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							isSaving = false;
							Toast.makeText(UserSetActivity.this, "网络错误，请检查网络后重试",
									Toast.LENGTH_SHORT).show();
						}
					});
			BiDaApplication.getInstance().addToRequestQueue(request, TAG);
			BiDaApplication.getInstance().startQueue();
		}
	}

}
