package com.alritro.nest.light;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.net.Uri;
import android.text.TextUtils;

import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.home.activity.MainWebViewActivity;
import com.alritro.nest.light.dowload.NSMeapDownLoadService;
import com.alritro.nest.light.dowload.WebViewDowloadListner;
import com.alritro.nest.light.jsmethodplugin.BatteryStatus;
import com.alritro.nest.light.jsmethodplugin.NSMeapRMADJsMethod;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;
import com.jn.jsbridge.BridgeWebView;

import java.io.File;

/**
 * 轻应用宿主: opens a light app (extra key_appBean: its installed main.xml names the start page
 * under the app's folder) or a web address (extra url) in the JS bridge web view, whose
 * handlers are NSMeapRMADJsMethod's, each answering if main.xml's use-permissions grant it.
 * Downloads started by the page go through the light download service.
 */
public class NSMeapRMADPluginActivity extends BasicActivity {

	public NSMeapDownLoadService.DownloadBinder downloadBinder;

	protected TitleView mTitleView;
	private BridgeWebView mWebView;
	private final BatteryStatus batteryStatus = new BatteryStatus();

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Null until the service connects and again after it drops, so readers must check for
			// null.
			downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadBinder = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout's webview must be a BridgeWebView for this cast. showWebView also sets up the
		// title's back button and the JS settings.
		mWebView = (BridgeWebView) MainWebViewActivity.showWebView(this, R.layout.activity_light_plugin);
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mWebView.setDownloadListener(new WebViewDowloadListner(this));

		// This is registered before the JS methods are set up. The battery broadcast is sticky, so
		// the receiver gets the current state at once.
		registerReceiver(batteryStatus, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		new NSMeapRMADJsMethod().init(mWebView, this, batteryStatus);
		bindService(new Intent(this, NSMeapDownLoadService.class), connection, Context.BIND_AUTO_CREATE);

		// Registration and binding happen before this check, so an early finish still reaches
		// onDestroy's cleanup.
		String url = getStartUrl();
		if (TextUtils.isEmpty(url)) {
			NSMeapLogger.e("light app without a start page");
			finish();
			return;
		}
		mWebView.loadUrl(url);
	}

	/** The url extra, else the installed light app's main page. */
	private String getStartUrl() {
		String url = getIntent().getStringExtra("url");
		// A url extra wins over key_appBean. In that case no permissions are set from main.xml.
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		AppBean appBean = (AppBean) getIntent().getSerializableExtra("key_appBean");
		if (appBean == null) {
			return null;
		}
		mTitleView.setTitle(appBean.getAppName());
		// both install kinds keep the app's main.xml in the light app database
		NSMeapRMADEAppManager manager = NSMeapRMADEAppManager.getManager(this);
		NSMeapLightApp app = manager.findByAppKey(appBean.getAppKey());
		if (app == null) {
			return null;
		}
		// Permissions are set before the page loads, so they are already in place for its first
		// handler calls.
		mWebView.setPermissions(manager.findByAppKey(app).keySet());
		// a URL light app's main page is a web address, a zip light app's a file in its folder
		String main = app.getMainUrl();
		// A main page with a scheme loads as it is. A bare path such as "index.html" becomes a
		// file URI inside the app's folder.
		return Uri.parse(main).getScheme() != null ? main
				: Uri.fromFile(new File(AppBeanOperate.getFilePath(this, appBean.getAppKey()), main)).toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(batteryStatus);
			unbindService(connection);
		} catch (IllegalArgumentException e) {
			// finished before they were registered
		}
	}
}
