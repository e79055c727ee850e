/*
 * Shows a message's page in a WebView. It reads the message extra and titles the screen from the
 * message's module. It starts and binds the download service, keeping the binder in a public
 * field, and adds a download listener. It turns on JavaScript, DOM storage and caching in
 * UcManager's target path, then loads msgUrl when one is present. onDestroy unbinds the service.
 */
package com.alritro.nest.message.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alritro.UcManager;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.utils.WebViewDowloadListner;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * Title: MessageDetailActivity Description: 消息详情Activity ClassNmae:
 * MessageDetailActivity
 */
public class MessageDetailActivity extends BasicActivity {
	/** web视图 */
	private WebView mWebview;
	/** 标题按钮控件 */
	private TitleView mTitleView;
	/** 消息bean */
	private MessageContentBean message;
	/**
	 * Visible while a page loads; the chrome client hides it when progress reaches 100.
	 */
	public ProgressBar progressbar;
	private WebViewDowloadListner mWebViewDowloadListner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// The "message" extra is required; without extras this line throws.
		message = (MessageContentBean) this.getIntent().getExtras().get("message");//获取传过来的消息对象
		progressbar = (ProgressBar) findViewById(R.id.message_detail_pb);
		progressbar.setProgressDrawable(getResources().getDrawable(
				R.drawable.shape_progressbar_mini));
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		// The four known module keys map to localized titles. An unknown non-empty module leaves
		// the title unset, while an empty one is set as the title itself.
		if(!TextUtils.isEmpty(message.getModule())){
			if("infoMsg".equals(message.getModule())){
				mTitleView.setTitle(R.string.module_infoMsg);
			}else if("noticeMsg".equals(message.getModule())){
				mTitleView.setTitle(R.string.module_noticeMsg);
			}else if("todoMsg".equals(message.getModule())){
				mTitleView.setTitle(R.string.module_todoMsg);
			}else if("sysMsg".equals(message.getModule())){
				mTitleView.setTitle(R.string.module_sysMsg);
			}
		}else{
			mTitleView.setTitle(message.getModule());
		}
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		// The service is started before it is bound, so it keeps running after the unbind in
		// onDestroy.
		Intent intent = new Intent(this, NSMeapDownLoadService.class); //创建intent
		startService(intent);
		bindService(intent, serviceConnetion, BIND_AUTO_CREATE);
		mWebview = (WebView) findViewById(R.id.message_detail_webview);
		// Created once and reused as the WebView's download handler.
		if (mWebViewDowloadListner == null) {
			mWebViewDowloadListner = new WebViewDowloadListner(this);
		}
		mWebview.setDownloadListener(mWebViewDowloadListner);
		// 设置背景图片
		mWebview.setBackgroundResource(R.drawable.background);
		// 支持缓存
		initWebView();
		// Returning true after loadUrl keeps every followed link inside this WebView.
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		// The page loads only when the message and its URL are both non-null.
		if (message!=null&&message.getMsgUrl()!= null) {
			loadUrl();
		}

	}

	/**
	 * 初始化WebView设置
	 */
	private void initWebView() {
		mWebview.getSettings().setJavaScriptEnabled(true);// 运行执行js脚本
		mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		// If a cached copy exists, it is used even when stale; otherwise the page comes from the
		// network.
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebview.getSettings().setDomStorageEnabled(true);

		mWebview.getSettings().setDatabaseEnabled(true);
		// The database and application cache share UcManager's target directory.
		String cacheDirPath = UcManager.getInstance(this).getTargetFilePath();
		mWebview.getSettings().setDatabasePath(cacheDirPath);
		mWebview.getSettings().setAppCachePath(cacheDirPath);
		mWebview.getSettings().setAppCacheEnabled(true);
		mWebview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Example: progress 40 makes the bar visible again if it was hidden and sets it to
				// 40; progress 100 hides it.
				if (newProgress == 100) {
					progressbar.setVisibility(android.view.View.GONE);
				} else {
					if (progressbar.getVisibility() == android.view.View.GONE)
						progressbar.setVisibility(android.view.View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	private void loadUrl() {
		mWebview.loadUrl(message.getMsgUrl());
	}
	public NSMeapDownLoadService.DownloadBinder downloadBinder;

	/**
	 * Created when the activity is constructed, so bindService and unbindService get the same
	 * object.
	 */
	private DowloadServiceConnetion serviceConnetion = new DowloadServiceConnetion();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceConnetion != null) {
			// Pairs with the bindService call in onCreate; the started service itself is not
			// stopped here.
			unbindService(serviceConnetion);
		}
	}

	private class DowloadServiceConnetion implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is kept so other code can reach the service while it is connected.
			downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// If the service connection drops, all downloads are stopped through the last binder
			// received.
			if (null != downloadBinder)
				downloadBinder.stopAllDownLoad();
		}
	}
}
