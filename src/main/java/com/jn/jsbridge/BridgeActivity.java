/*
 * Hosts the app's web content in a BridgeWebView inside the Cordova activity, wiring the view's
 * own bridge web client and a chrome client, and handles the back key itself so that history
 * entries with an empty URL swallow the key press.
 */
package com.jn.jsbridge;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.alritro.meap.cordova.CordovaActivity;
import com.alritro.meap.cordova.CordovaChromeClient;
import com.alritro.meap.cordova.CordovaWebViewClient;

/**
 * 网页
 */
public class BridgeActivity extends CordovaActivity
{
	public ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public void init()
	{
		BridgeWebView webView = new BridgeWebView(this);
		CordovaWebViewClient webViewClient = webView.getBridgeWebViewClient(this, webView);
		cordovaChromeClient = new CordovaChromeClient(this, webView);
		// Copies the activity's dialog reference as it is at this moment, so assigning the field
		// later does not reach the view.
		webView.progressDialog = progressDialog;
		init(webView, webViewClient, cordovaChromeClient);

		root.setBackgroundResource(android.R.color.white);
		// The view starts hidden over a white root background.
		webView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed()
	{
		if(null != this.appView){
			WebBackForwardList forwardList = this.appView.copyBackForwardList();
			if(forwardList != null && forwardList.getSize() != 0){
				final int currentIndex = forwardList.getCurrentIndex();
				// Looks at the entry just before the current one. If that entry exists, its URL
				// decides the result: an empty URL consumes the key and does nothing, otherwise
				// the page goes back.
				WebHistoryItem webHistoryItem = forwardList.getItemAtIndex(currentIndex - 1);
				if(webHistoryItem != null){
					String url = webHistoryItem.getUrl();
					if(TextUtils.isEmpty(url)){
						return;
					}
					this.appView.goBack();
					return;
				}
			}
			// This runs when the list is empty or there is no previous entry: go back if the view
			// can, else close the activity.
			if (this.appView.canGoBack()) {
				this.appView.goBack();
			} else {
				finish();
			}
		}
	}
}
