/*
 * Shows the user's share code and lets them share it or open the bind screen. getShareCode first
 * fills the fields and the code label from a private preferences file named after TAG, so the last
 * known code shows at once. It then asks the server for fresh values. A reply with result 1
 * overwrites the fields, writes them back to the same preferences and reloads the image. Sharing
 * reads title, linkUrl, imagePath and content, so imagePath stays null until an image load
 * finishes and records its disk cache file.
 */
package com.solrivik.bida.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.sharesdk.ShareManager;
import com.solrivik.utils.http.HttpProperties;
import com.solrivik.utils.TextTools;

import org.json.JSONObject;

/**
 * 分享码
 * 
 */
public class ShareCodeActivity extends BaseActivity {
	private static final String TAG = "ShareCodeActivity";

	private TextView codeTextView;
	private Button shareButton;
	/**
	 * Empty by default until a code is read from preferences or the server; the share button
	 * checks it before opening the share sheet.
	 */
	private String shareCode;
	private String title;
	private String content;
	private String imgUrl;
	/**
	 * Local file of the share image in the image loader's disk cache, set only inside an
	 * onLoadingComplete callback; the share sheet gets this path, not imgUrl.
	 */
	private String imagePath;
	private String linkUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharecode);

		codeTextView = (TextView) findViewById(R.id.sharecode);
		shareButton = (Button) findViewById(R.id.share);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On a first run with nothing cached and no server answer yet, the code is the
				// empty default, so the toast asks the user to reopen the screen instead of
				// sharing.
				if (TextTools.isNotNull(shareCode)) {
					ShareManager.showShare(ShareCodeActivity.this, title,
							linkUrl, imagePath, content);
				} else {
					Toast.makeText(ShareCodeActivity.this,
							"没有发现您的分享码，请重新打开本界面刷新分享码", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		findViewById(R.id.bind).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareCodeActivity.this,
						BindShareCodeActivity.class);
				startActivity(intent);
			}
		});
		getShareCode();
	}

	private void getShareCode() {
		// The response listener below writes these same keys into the same file, so a code fetched
		// once is shown on the next open even before the network answers.
		SharedPreferences sp = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		shareCode = sp.getString("shareCode", "");
		title = sp.getString("titleTop", "");
		// The field named content holds the stored "title" value, while title holds "titleTop".
		content = sp.getString("title", "");
		imgUrl = sp.getString("imgUrl", "");
		linkUrl = sp.getString("linkUrl", "");
		codeTextView.setText(shareCode);
		ImageLoader
				.getInstance()
				.loadImage(
						imgUrl,
						new DisplayImageOptions.Builder().cacheInMemory(
								true).cacheOnDisk(true).build(),
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								// The options above cache the image on disk, which is what lets
								// its file path be looked up here by URI.
								imagePath = ImageLoader.getInstance()
										.getDiskCache().get(imageUri)
										.getPath();
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								Log.i("test", "imageUri=" + imagePath);
							}

						});

		// The endpoint is the configured website base followed directly by the url.sharecode path;
		// nothing is inserted between the two values.
		String url = HttpProperties.getInstance(this).getPropValue("website")
				+ HttpProperties.getInstance(this).getPropValue(
						"url.sharecode");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				Log.i("test", result.toString());
				int state = result.optInt("result", 0);
				if (state == 1) {
					// shareCode, imgUrl and linkUrl fall back to their current values when the
					// reply lacks them, while title and content fall back to empty strings.
					shareCode = result.optString("shareCode", shareCode);
					title = result.optString("titleTop", "");
					content = result.optString("title", "");
					imgUrl = result.optString("imgUrl", imgUrl);
					linkUrl = result.optString("linkUrl", linkUrl);
					codeTextView.setText(shareCode);
					SharedPreferences sp = getSharedPreferences(TAG,
							Context.MODE_PRIVATE);
					// commit writes synchronously, so the next open of this screen reads the fresh
					// values.
					sp.edit().putString("shareCode", shareCode)
							.putString("titleTop", title).putString("title", content)
							.putString("imgUrl",imgUrl).putString("linkUrl",linkUrl).commit();
					
					// Loaded again because imgUrl may have changed; this callback replaces
					// whatever imagePath the cached URL set.
					ImageLoader
							.getInstance()
							.loadImage(
									imgUrl,
									new DisplayImageOptions.Builder()
											.cacheInMemory(true)
											.cacheOnDisk(true).build(),
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											imagePath = ImageLoader
													.getInstance()
													.getDiskCache()
													.get(imageUri).getPath();
											super.onLoadingComplete(imageUri,
													view, loadedImage);
											Log.i("test", "imageUri="
													+ imagePath);
										}

									});
				} else if (state == 2) {
					// Any result other than 1 or 2 is ignored without a message.
					Toast.makeText(ShareCodeActivity.this, "您还尚未登录，请登录后查看您的分享码",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		JsonObjectCookieRequest request = new JsonObjectCookieRequest(url, null,
				listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ShareCodeActivity.this, "网络错误，请检查网络后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
		BiDaApplication.getInstance().addToRequestQueue(request, TAG);
		BiDaApplication.getInstance().startQueue();
	}
}
