package com.alritro.meap.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * 网页容器界面：root 中放一个 WebView（appView），打开 intent 中 url 给出的页面
 */
public class CordovaActivity extends Activity {

	public static final String EXTRA_URL = "url";

	protected LinearLayout root;
	protected WebView appView;
	protected CordovaChromeClient cordovaChromeClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// root must exist before init, which adds appView to it.
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		setContentView(root);
		// init runs before loadUrl, which needs appView. Without an intent or url extra, the view
		// stays blank.
		init();
		String url = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_URL);
		if (url != null) {
			loadUrl(url);
		}
	}

	/** 创建默认的 WebView */
	public void init() {
		WebView webView = new WebView(this);
		init(webView, new CordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
	}

	/**
	 * Subclasses call this overload with their own clients. Each call adds another WebView to
	 * root, and appView points to the last one.
	 */
	public void init(WebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient chromeClient) {
		appView = webView;
		cordovaChromeClient = chromeClient;
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(chromeClient);
		root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}
}
