/*
 * Shows the page given by the linkUrl extra, titled by the title extra, in a WebView with
 * JavaScript, DOM storage and databases turned on. Before loading, it clears session cookies. When
 * the link is on the configured website's host over http or https, it also sets the TOU360SSID
 * cookie so the page sees the app's session.
 */
package com.solrivik.bida.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.dm.StorageManager;
import com.solrivik.utils.http.HttpProperties;

/**
 * 普通webview界面
 * 
 */
public class WebActivity extends BaseActivity {
	private WebView mWebView;
	private TextView titleView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);	
		
		mWebView = (WebView) findViewById(R.id.web);
		titleView=(TextView) findViewById(R.id.title);
		
		String linkUrl=getIntent().getStringExtra("linkUrl");
		String title=getIntent().getStringExtra("title");
		titleView.setText(title);
		
		// 设置Cookie，登录验证
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are cleared first, so a session set for an earlier page does not carry
		// over when this link is not on the site.
		cookieManager.removeSessionCookie();
		// The session its caller sends, else the one the program's requests keep.
		String cookie = getIntent().getStringExtra("TOU360SSID");
		if (cookie == null) {
			cookie = StorageManager.getInstance(mAppContext).getPreferValue("Application", "TOU360SSID", "");
		}
		if (isSiteUrl(linkUrl)) {
			cookieManager.setCookie(linkUrl, "TOU360SSID=" + cookie);
		}
		CookieSyncManager.getInstance().sync();
		
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.loadUrl(linkUrl);
	}

	/**
	 * Compares hosts only, ignoring case and port: a link on the same host in other case or on
	 * another port matches, while a subdomain, another host or a non-http scheme does not.
	 */
	private boolean isSiteUrl(String url) {
		String website = HttpProperties.getInstance(this).getPropValue("website");
		if (url == null || website == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		String host = target.getHost();
		String siteHost = Uri.parse(website).getHost();
		return host != null && siteHost != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host.equalsIgnoreCase(siteHost);
	}

}
