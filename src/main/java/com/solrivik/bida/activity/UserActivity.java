/*
 * Profile screen that shows the avatar and nickname and opens the nickname, password and
 * avatar-picking flows; it can also log out. onCreate uses the application's cached Profile when
 * present; otherwise getUserData fetches it and caches it. Picking an image leads to
 * onActivityResult, which resolves a file path and uploads it with HttpMultipartPost. A successful
 * upload calls save with the upload's result and the current nickname. save and onResume fill
 * mResult so the caller learns of a new avatar path or nickname, while logout clears the account
 * and finishes with result_logout.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Profile;
import com.solrivik.bida.util.HttpMultipartPost;
import com.solrivik.bida.util.UploadFileCallback;
import com.solrivik.dm.StorageManager;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.http.HttpProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户界面
 * 
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserActivity";

	private ImageView avatarImageView;
	private TextView nameTextView;
	/**
	 * Avatar row, disabled once an upload starts and re-enabled on an upload error, on every save
	 * reply and on a save network error, so no second pick can start in between.
	 */
	private View avatarView;
	/** Carries "path" and "edtname" back to the caller once either changed. */
	private Intent mResult = new Intent();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		avatarImageView = (ImageView) findViewById(R.id.avatar);
		nameTextView = (TextView) findViewById(R.id.name);

		// A cached profile avoids a network request; the server is asked only when none is cached.
		Profile user = BiDaApplication.getInstance().getUserData();
		if (user == null) {
			getUserData();
		} else {
			refresh(user.avatar, user.nickname);
		}
		findViewById(R.id.layout_name).setOnClickListener(this);
		avatarView = findViewById(R.id.layout_avatar);
		avatarView.setOnClickListener(this);
		findViewById(R.id.layout_resetpwd).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
	}
	
	  @Override
	protected void onResume() {
		super.onResume();
		// getUserData() can be null after returning from another screen; the exception is
		// swallowed so resume never fails. A nickname changed in UserSetActivity is returned.
		try {
			String nickname = BiDaApplication.getInstance().getUserData().nickname;
			if (!nickname.equals(nameTextView.getText().toString())) {
				mResult.putExtra("edtname", nickname);
				setResult(RESULT_OK, mResult);
			}
			// Setting the label after the compare keeps the next resume from reporting the same
			// change again.
			nameTextView.setText(nickname);
		} catch (Exception e) {
		}
	}

	private void getUserData() {
		String url = HttpProperties.getInstance(this).getPropValue("website")
				+ HttpProperties.getInstance(this).getPropValue("url.userinfo");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				// Only result 1 builds a profile; any other result leaves the layout's default
				// avatar and name with no message.
				int state = result.optInt("result", 0);
				if (state == 1) {
					Profile user = new Profile();
					// Missing fields default to -1 for the id and empty strings otherwise, so a
					// reply without an id is mirrored below under the key "-1".
					user.id = result.optInt("id", -1);
					user.avatar = result.optString("avatar", "");
					user.cityName = result.optString("cityName", "");
					user.email = result.optString("email", "");
					user.gender = result.optString("gender", "");
					user.mobile = result.optString("mobile", "");
					user.nickname = result.optString("nickname", "");
					user.username = result.optString("username", "");
					// Cached in the application, where onCreate, onResume and save read it.
					BiDaApplication.getInstance().setUserData(user);
					refresh(user.avatar,user.nickname);
					
					// Mirrors the user into the store the chat screens read, keyed by the user id.
					StorageManager.getInstance(mAppContext).putPreferValue(user.id + "", "nickname", user.nickname);
					StorageManager.getInstance(mAppContext).putPreferValue(user.id + "", "avatar", user.avatar);
								
				}
			}
		};
		JsonObjectCookieRequest request = new JsonObjectCookieRequest(url, null,
				listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserActivity.this, "网络错误，请检查网络后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
		BiDaApplication.getInstance().addToRequestQueue(request, TAG);
		BiDaApplication.getInstance().startQueue();
	}

	private void refresh(String avatar, String name) {
		// A null or empty avatar skips the loader and keeps whatever image the layout shows; the
		// name is set either way.
		if (avatar != null && !avatar.isEmpty()) {
			ImageLoader
					.getInstance()
					.displayImage(
							avatar,
							avatarImageView,
							new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.showImageOnFail(R.drawable.user_default_big)
									.showImageForEmptyUri(
											R.drawable.user_default_big)
									.build());
		}
		nameTextView.setText(name);
	}


	private void logout() {
		String url = HttpProperties.getInstance(this).getPropValue("website")
				+ HttpProperties.getInstance(this).getPropValue("url.logout");

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				int state = result.optInt("result", 0);
				if (state == 1) {
					// 登出成功: the account is cleared as the settings screen's logout does, then a
					// visitor login follows.
					BiDaApplication.getInstance().setUserData(null);
					AccountManager account = AccountManager.getInstance(mAppContext);
					// Stored credentials are blanked rather than removed.
					account.setUsername("");
					account.setPassword("");
					account.setLoginStatus(0);
					account.setUid(0);
					account.setAutoLoginEnabled(false);
					account.setChatSig("");
					account.setChatUid("");
					account.setAsCustomer(false);
					account.clearAccount(true);
					// Components registered for ACTION_ACCOUNT_LOGOUT are told the account was
					// cleared.
					sendBroadcast(new Intent(BiDaApplication.ACTION_ACCOUNT_LOGOUT));
					// 退出时以游客身份登录
					account.login(false, null, null);
					// The result code here is the result_logout resource id, not RESULT_OK, so a
					// caller must compare against R.integer.result_logout to detect a logout.
					setResult(R.integer.result_logout);
					finish();
				} else {
					Toast.makeText(UserActivity.this, "退出登录失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		JsonObjectCookieRequest request = new JsonObjectCookieRequest(url,
				null, listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserActivity.this, "网络错误，请检查网络后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
		BiDaApplication.getInstance().addToRequestQueue(request, TAG);
		BiDaApplication.getInstance().startQueue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_name:
			Intent nameIntent = new Intent(UserActivity.this,
					UserSetActivity.class);
			startActivity(nameIntent);
			break;
		case R.id.layout_resetpwd:
			Intent intent = new Intent(UserActivity.this,
					ResetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_avatar:
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			// Request code 1 is the value onActivityResult checks to recognise this album pick.
			startActivityForResult(getAlbum, 1);
			break;
		case R.id.logout:
			logout();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri originalUri = data.getData();
			// The string form is kept only for the scheme test. content URIs go through
			// MediaStore, while other URIs such as file ones give their path through
			// getEncodedPath.
			String imagePath = originalUri.toString();
			Log.i("test", "imageUri=" + imagePath);
			// content URIs are resolved to a file path through MediaStore DATA; other URIs use
			// their encoded path. A provider that gives no such path leaves nothing to upload.
			if (imagePath.startsWith("content")) {
				String[] projection = { MediaStore.Images.Media.DATA };
				CursorLoader cursorLoader = new CursorLoader(this,
						originalUri, projection, null, null, null);
				// Called directly rather than through a LoaderManager, so the query runs on this
				// thread before the upload starts.
				Cursor cursor = cursorLoader.loadInBackground();
				int column_index = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// A missing column gives -1 and an empty cursor fails moveToFirst; either way
				// imagePath becomes null.
				imagePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
				if (cursor != null) cursor.close();
				if (imagePath == null) {
					Toast.makeText(UserActivity.this, "无法读取该照片", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				imagePath = originalUri.getEncodedPath();
			}
			Log.i("test", "imagePath=" + imagePath);
			// The picked file is previewed at once, before the upload result is known; an upload
			// error leaves the preview showing.
			ImageLoader.getInstance().displayImage("file://" + imagePath,
					avatarImageView);
			UploadFileCallback callback = new UploadFileCallback() {

				@Override
				public void onResponse(String result) {
					// If no profile is cached, the catch leaves nickname out, and only avatarFile
					// is sent to save.
					final Map<String, String> params = new HashMap<String, String>();
					try {
						params.put("nickname", BiDaApplication.getInstance().getUserData().nickname);
					} catch (Exception e) {
					}
					// The upload's response string is what save stores as the new avatar, both on
					// the server and in the local caches.
					params.put("avatarFile", result);
					save(params);
				}

				@Override
				public void onProgressUpdate(int percent) {
				}

				@Override
				public void onErrorResponse(int status, String msg) {
					Toast.makeText(UserActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
					avatarView.setEnabled(true);
				}
			};
			HttpMultipartPost post = new HttpMultipartPost(this, imagePath,
					callback);
			post.execute();
			Toast.makeText(UserActivity.this, "正在上传照片", Toast.LENGTH_SHORT)
					.show();
			avatarView.setEnabled(false);
		}
	}

	/**
	 * Posts params to url.edituserinfo. On result 1 it copies them into the cached profile and the
	 * chat store, and returns the avatar path to the caller.
	 */
	private void save(final Map<String, String> params) {
		String url = HttpProperties.getInstance(this).getPropValue("website")
				+ HttpProperties.getInstance(this).getPropValue(
						"url.edituserinfo");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				avatarView.setEnabled(true);
				int state = result.optInt("result", 0);
				if (state == 1) {
					Toast.makeText(UserActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
					
					// Each field update sits in its own try, so a missing cached profile skips the
					// update without stopping the rest of the success path.
					try {
						BiDaApplication.getInstance().getUserData().nickname = params
								.get("nickname");
					} catch (Exception e) {
					}
					try {
						BiDaApplication.getInstance().getUserData().avatar = params
								.get("avatarFile");
					} catch (Exception e) {
					}
					// Keyed by the account uid as a string, for example uid 42 gives key "42", the
					// same form getUserData uses with user.id.
					String uid = String.valueOf(AccountManager.getInstance(mAppContext).getUid());
					StorageManager.getInstance(mAppContext).putPreferValue(uid, "avatar", params.get("avatarFile"));
					// path is set only on a successful save, next to any edtname that onResume
					// already put in the same intent.
					mResult.putExtra("path", params.get("avatarFile"));
					setResult(RESULT_OK, mResult);
				} else {
					Toast.makeText(UserActivity.this, "修改失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		JsonObjectCookieRequest request = new JsonObjectCookieRequest(url,
				params, listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						avatarView.setEnabled(true);
						Toast.makeText(UserActivity.this, "网络错误，请检查网络后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
		BiDaApplication.getInstance().addToRequestQueue(request, TAG);
		BiDaApplication.getInstance().startQueue();
	}
}
