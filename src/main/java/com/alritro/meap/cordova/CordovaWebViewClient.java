package com.alritro.meap.cordova;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页容器的 WebViewClient：页面内的链接在同一 WebView 中打开
 */
public class CordovaWebViewClient extends WebViewClient {

	protected final Activity activity;
	protected final WebView webView;

	public CordovaWebViewClient(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// false lets this WebView load the URL itself instead of handing it to another app.
		return false;
	}
}
