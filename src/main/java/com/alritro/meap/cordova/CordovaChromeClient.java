package com.alritro.meap.cordova;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页容器的 WebChromeClient：页面标题作为界面标题
 */
public class CordovaChromeClient extends WebChromeClient {

	protected final Activity activity;
	protected final WebView webView;

	public CordovaChromeClient(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// activity may be null; a null title keeps the current title.
		if (activity != null && title != null) {
			activity.setTitle(title);
		}
	}
}
