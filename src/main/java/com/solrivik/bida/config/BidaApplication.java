/*
 * Application-wide hub that, at startup, records itself as the shared instance, sets up sharing,
 * one Volley request queue, the image loader and the instant-messaging kit, then tries to log in
 * again from saved credentials. Requests built as JsonObjectCookieRequest call addSessionCookie
 * before sending and checkSessionCookie after receiving, so the session id passes through the
 * private preferences opened in onCreate. setUserId re-initializes the messaging kit under a new
 * id, which lets the auto-login reply replace the device id used first. Static fields hold login
 * status, agent status, the logo path and cached user data for other code to read.
 */
package com.solrivik.bida.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solrivik.bida.R;
import com.solrivik.bida.activity.LoginActivity;
import com.solrivik.bida.bean.User;
import com.solrivik.bida.im.CustomUIAndActionManager;
import com.solrivik.bida.im.DataConstance;
import com.solrivik.bida.im.SDKCoreHelper;
import com.solrivik.bida.util.PropertiesUtil;
import com.solrivik.bida.util.StringUtil;
import com.yuntongxun.kitsdk.ECDeviceKit;
import com.yuntongxun.kitsdk.core.CCPAppManager;
import com.yuntongxun.kitsdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bida Application.
 * 
 */
public class BidaApplication extends Application {

	public static final String TAG = "BidaApplication";

	/**
	 * Cookie name under which the session id is both sent and stored in preferences;
	 * checkSessionCookie only accepts Set-Cookie values starting with it.
	 */
	public static final String SESSION_COOKIE = "TOU360SSID";

	private static final String COOKIE_KEY = "Cookie";

	private static final String SET_COOKIE_KEY = "Set-Cookie";

	/**
	 * Created once in onCreate; every queue method except cancelPendingRequests assumes onCreate
	 * has already run.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Preferences holding the session id; opened in onCreate, so the cookie methods must not run
	 * before it.
	 */
	private SharedPreferences _preferences;

	/**
	 * Set from each accepted Set-Cookie header, but getSessionId reads the stored preference, not
	 * this field.
	 */
	private static String sessionId;

	/**
	 * 是否登录并且已开通TCOINS. 0=未登录 1=已登录,未开通 2=已登录,已开通
	 */
	public static int loginState = 0;

	/** 是否已经实名认证.1认证 0未认证 */
	public static int isAgent = 0;

	public static String logoPath;

	// 需要全局化保留的变量
	public LoginActivity currentLoginActivity;

	/**
	 * Assigned in onCreate; before that getInstance returns null and only logs a warning.
	 */
	private static BidaApplication instance;
	/**
	 * True once resetIm has initialized the messaging kit, so the next reset or onTerminate shuts
	 * it down first.
	 */
	private boolean isImInited = false;
	/**
	 * Messaging user id: the device id at startup, replaced by the server's userId after a
	 * successful auto-login.
	 */
	private String userId;
	/**
	 * Static cache that getUserData hands out only while its id matches userId.
	 */
	private static User userData;

	public static BidaApplication getInstance() {
		if (instance == null) {
			LogUtil.w("[BidaApplication] instance is null.");
		}
		return instance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (isImInited) {
			SDKCoreHelper.cleanHelper();
			ECDeviceKit.unInitial();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.e("[ECApplication] onCreate");

		// This direct assignment does not start messaging; only setUserId below does.
		userId = StringUtil.getDeviceId(this);
		// Stored before autoLogin runs, because autoLogin reaches the queue through getInstance.
		instance = this;
		ShareSDK.initSDK(this);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(
					getApplicationContext());
		}
		_preferences = getSharedPreferences("BidaApplication",
				Context.MODE_PRIVATE);
		initImageLoader();
        // The logo is written on a background thread, so logoPath stays null until that finishes.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                saveLogoToSDcard();  
            }
        }).start();
		// Messaging starts under the device id first; autoLogin may replace it once the server
		// answers.
		setUserId(StringUtil.getDeviceId(this));
		autoLogin();
	}

	// 自动登录
	private void autoLogin() {
		String url = PropertiesUtil.getInstance(this).getPropValue("website")
				+ PropertiesUtil.getInstance(this).getPropValue("url.login");
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String cacheNumber = sp.getString("username", "");
		String cachePwd = sp.getString("password", "");
		// Login is attempted only when both username and password were saved in the "user"
		// preferences; otherwise nothing is sent and loginState stays 0.
		if (StringUtil.isNotNull(cacheNumber)
				&& StringUtil.isNotNull(cachePwd)) {
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					int resultCode = result.optInt("result", 0);
					// This local shadows the static field, which changes only when result is 1 and
					// loginStatus is non-zero, e.g. result 1 with loginStatus 2 sets loginState to
					// 2, while loginStatus 0 leaves all fields unchanged.
					int loginState = result.optInt("loginStatus", 0);
					if (resultCode == 1 && loginState != 0) {
						BidaApplication.loginState = result
								.optInt("loginStatus");
						BidaApplication.isAgent = result.optInt("isAgent"); // 是否已经实名认证
						String userId = result.optString("userId");
						if (StringUtil.isNotNull(userId)) {
							BidaApplication.getInstance().setUserId(userId);// 设置即时通讯userId
						}
					}
				}
			};
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", cacheNumber);
			params.put("password", cachePwd);
			// With a null error listener, a failed auto-login changes nothing.
			JsonObjectCookieRequest request = new JsonObjectCookieRequest(url,
					params, listener, null);
			BidaApplication.getInstance().addToRequestQueue(request,
					BidaApplication.TAG);
			// Volley's start() stops any running dispatchers before launching new ones.
			BidaApplication.getInstance().startQueue();
		}
	}


    // 保存LOGO到SDcard
    private void saveLogoToSDcard() {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_launcher);
        // The logo goes to the app's own cache folder "Bida/logo" as ic_launcher.jpg, replacing
        // any earlier copy.
        File file = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"Bida/logo");
        file.mkdirs();
        String url = file.getPath() + File.separator + "ic_launcher" + ".jpg";
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(url);
            // logoPath is set only when writing throws no exception; the boolean from compress is
            // not checked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            logoPath = url;
            Log.i("test", "logoUrl=" + url);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed even after a failure; errors while closing are
            // ignored.
            try {
                if (outStream != null) {
                    outStream.flush();
                    outStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also reaches
		// untagged requests.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		mRequestQueue.add(req);
	}

	public void startQueue() {
		mRequestQueue.start();
	}

	public void stopQueue() {
		mRequestQueue.stop();
	}

	public void cancelPendingRequests(Object tag) {
		// Does nothing if the queue has not been created yet.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * Puts the stored session cookie before any existing Cookie header, e.g. stored id abc and an
	 * existing "lang=zh" give "TOU360SSID=abc; lang=zh"; with no stored id the headers are left as
	 * they are.
	 */
	public final void addSessionCookie(Map<String, String> headers) {
		String sessionId = _preferences.getString(SESSION_COOKIE, "");
		if (sessionId.length() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(SESSION_COOKIE);
			builder.append("=");
			builder.append(sessionId);
			if (headers.containsKey(COOKIE_KEY)) {
				builder.append("; ");
				builder.append(headers.get(COOKIE_KEY));
			}
			headers.put(COOKIE_KEY, builder.toString());
		}
	}

	/**
	 * For a header such as "TOU360SSID=xyz; Path=/", the text before the first ';' is split once
	 * at '=', so "xyz" is stored and any '=' inside the value is kept. The headers map holds one
	 * value per name, so only one Set-Cookie line is seen here.
	 */
	public final void checkSessionCookie(Map<String, String> headers) {
		if (headers.containsKey(SET_COOKIE_KEY)
				&& headers.get(SET_COOKIE_KEY).startsWith(SESSION_COOKIE)) {
			String cookie = headers.get(SET_COOKIE_KEY);
			if (cookie.length() > 0) {
				String[] splitCookie = cookie.split(";");
				String[] splitSessionId = splitCookie[0].split("=", 2);
				sessionId = splitSessionId[1];
				cookie = splitSessionId[1];
				SharedPreferences.Editor prefEditor = _preferences.edit();
				prefEditor.putString(SESSION_COOKIE, cookie);
				prefEditor.commit();
			}
		}
	}

	/**
	 * Returns the stored cookie value, or an empty string when none has been saved.
	 */
	public String getSessionId() {
		return _preferences.getString(SESSION_COOKIE, "");
	}

	/**
	 * Replaces the value addSessionCookie sends; an empty string stops the Cookie header from
	 * being added.
	 */
	public void setSessionId(String sessionId) {
		SharedPreferences.Editor prefEditor = _preferences.edit();
		prefEditor.putString(SESSION_COOKIE, sessionId);
		prefEditor.commit();
	}

	// 加入意向客户
	public void addConsultLog(String userId, int agentId) {
		// 加入日志
		String url = PropertiesUtil.getInstance(this).getPropValue("website")
				+ PropertiesUtil.getInstance(this).getPropValue(
						"url.addconsultlog");
		// agentId is sent as its decimal string; both listeners are empty, so the reply and any
		// error are ignored.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("agentId", "" + agentId);
		JsonObjectCookieRequest request = new JsonObjectCookieRequest(url,
				params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		BidaApplication.getInstance().addToRequestQueue(request, TAG);
		BidaApplication.getInstance().startQueue();
	}

	private void initImageLoader() {
		// Images are cached in "Bida/image" under md5 file names from the messaging kit, loaded on
		// one low-priority thread, newest first, with a weak memory cache and an unlimited disk
		// cache.
		File file = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"Bida/image");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(1)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.diskCacheFileNameGenerator(CCPAppManager.md5FileNameGenerator)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(
						new UnlimitedDiscCache(file, null,CCPAppManager.md5FileNameGenerator))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Every call, even with an unchanged id, shuts down the messaging kit and starts it again.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		resetIm();
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Shutdown must come before init so the kit is not initialized twice; DataConstance.USERID is
	 * set before ECDeviceKit.init reads it.
	 */
	private void resetIm() {
		if (isImInited) {
			SDKCoreHelper.cleanHelper();
			ECDeviceKit.unInitial();
		}

		// 初始化即时通讯
		DataConstance.USERID = userId;
		Context ctx = getApplicationContext();
		ECDeviceKit.init(DataConstance.USERID, ctx,
				SDKCoreHelper.getInstance());
		CustomUIAndActionManager.initCustomUI();
		isImInited = true;
		Log.i("test", "im");
	}

	public User getUserData() {
		// The cache is returned only if its id, as a string, equals userId, e.g. id 42 matches
		// "42"; otherwise a new empty User is returned and the cache is kept.
		if (userData != null && userId.equals("" + userData.id)) {
			return userData;
		} else {
			return new User();
		}
	}

	public void setUserData(User user) {
		// Null is ignored, so this method cannot clear the cache.
		if (user != null) {
			userData = user;
		}
	}

	/**
	 * @param title
	 * @param linkUrl
	 *            点击分享内容跳转到链接的地址
	 * @param imagePath
	 *            图片地址
	 * @param text
	 */
	public void showShare(String title, String linkUrl, String imagePath,
			String text) {
		// Each call builds a new share dialog: text fills the text, comment and site fields, while
		// linkUrl fills the title link, url and site url.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(linkUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(text);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		if (StringUtil.isNotNull(imagePath)) {
			// The image is attached only when a path is given.
			oks.setImagePath(imagePath);
		}
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(linkUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(text);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(text);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(linkUrl);

		// 启动分享GUI
		oks.show(this);
	}
}
