package com.jn.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alritro.meap.cordova.CordovaWebViewClient;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 网页与本地互调的 WebView。
 * 页面加载后注入 window.NSMeapBridge：网页用 NSMeapBridge.callHandler(名字, 数据, 回调) 调本地接口
 * （经 JavascriptInterface NSMeapBridgeNative.send(名字, 数据, 回调号)），本地以
 * NSMeapBridge._onResponse(回调号, 结果) 答复；本地用 {@link #callHandler} 调网页用
 * NSMeapBridge.registerHandler 登记的函数。
 * 接口要求的权限须都在 {@link #setPermissions} 给出的应用权限中，否则由 {@link PermissionHandler} 答复。
 */
public class BridgeWebView extends WebView {

	static final String BRIDGE_JS = "javascript:(function(){if(window.NSMeapBridge)return;var cbs={},seq=0,hs={};"
			+ "window.NSMeapBridge={callHandler:function(n,d,cb){var id='';if(cb){id='cb_'+(++seq);cbs[id]=cb;}"
			+ "NSMeapBridgeNative.send(n,typeof d==='string'?d:JSON.stringify(d),id);},"
			+ "registerHandler:function(n,h){hs[n]=h;},"
			+ "_onResponse:function(id,r){var cb=cbs[id];if(cb){delete cbs[id];cb(r);}},"
			+ "_handle:function(n,d,id){var h=hs[n];if(h)h(d,function(r){if(id)NSMeapBridgeNative.respond(id,typeof r==='string'?r:JSON.stringify(r));});}};"
			+ "document.dispatchEvent(new Event('NSMeapBridgeReady'));})()";

	public ProgressDialog progressDialog;

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
	private final Set<String> permissions = new HashSet<String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private long callbackSeq;

	public BridgeWebView(Context context) {
		this(context, null);
	}

	/** the form a layout inflates */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public BridgeWebView(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new NativeBridge(), "NSMeapBridgeNative");
		setWebViewClient(new BridgeWebViewClient(context instanceof Activity ? (Activity) context : null, this));
	}

	/** 当前应用（main.xml 的 use-permission）拥有的权限 */
	public void setPermissions(Collection<String> names) {
		permissions.clear();
		if (names != null) {
			permissions.addAll(names);
		}
	}

	public void registerHandler(String name, BridgeHandler handler) {
		handlers.put(name, handler);
	}

	public CordovaWebViewClient getBridgeWebViewClient(Activity activity, BridgeWebView webView) {
		return new BridgeWebViewClient(activity, webView);
	}

	/**
	 * 处理网页的一次调用：接口不存在时答复 code 为 -2；权限不足时由 {@link PermissionHandler} 答复
	 */
	public void dispatch(String name, String data, CallBackFunction function) {
		BridgeHandler handler = handlers.get(name);
		if (handler == null) {
			if (function != null) {
				function.onCallBack("{\"code\":-2,\"obj\":\"no handler " + name.replace("\"", "") + "\"}");
			}
			return;
		}
		String[] required = handler.permission();
		if (required != null && !permissions.containsAll(Arrays.asList(required))) {
			handler = new PermissionHandler();
		}
		handler.handler(data, function);
	}

	/** 调用网页登记的函数 name，结果交给 function（可为 null） */
	public void callHandler(String name, String data, CallBackFunction function) {
		String id = "";
		if (function != null) {
			id = "n_" + (++callbackSeq);
			responseCallbacks.put(id, function);
		}
		loadUrl("javascript:NSMeapBridge._handle(" + JSONObject.quote(name) + "," + JSONObject.quote(data == null ? "" : data) + ","
				+ JSONObject.quote(id) + ")");
	}

	private void respond(final String callbackId, final String result) {
		if (callbackId == null || callbackId.length() == 0) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loadUrl("javascript:NSMeapBridge._onResponse(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(result) + ")");
			}
		});
	}

	/** 网页经 NSMeapBridgeNative 调用的入口（在 JavaBridge 线程，转到主线程处理） */
	private class NativeBridge {
		@JavascriptInterface
		public void send(final String name, final String data, final String callbackId) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(name, data, new CallBackFunction() {
						@Override
						public void onCallBack(String result) {
							BridgeWebView.this.respond(callbackId, result);
						}
					});
				}
			});
		}

		@JavascriptInterface
		public void respond(String callbackId, String result) {
			final CallBackFunction function = responseCallbacks.remove(callbackId);
			final String value = result;
			if (function != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						function.onCallBack(value);
					}
				});
			}
		}
	}

	/** 页面加载完成后注入桥接脚本，并关闭加载提示 */
	public static class BridgeWebViewClient extends CordovaWebViewClient {
		private final BridgeWebView webView;

		public BridgeWebViewClient(Activity activity, BridgeWebView webView) {
			super(activity, webView);
			this.webView = webView;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (webView.progressDialog != null) {
				webView.progressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			view.loadUrl(BRIDGE_JS);
			view.setVisibility(VISIBLE);
			if (webView.progressDialog != null) {
				webView.progressDialog.dismiss();
			}
		}
	}
}
