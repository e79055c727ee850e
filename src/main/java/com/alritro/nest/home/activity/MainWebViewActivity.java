package com.alritro.nest.home.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 网页: shows the page of the "url" extra (home page links and scanned web addresses); the
 * title is the page's title.
 */
public class MainWebViewActivity extends BasicActivity {

    private TitleView mTitleView;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_webview);
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    AppManager.getAppManager().finishActivity(MainWebViewActivity.this);
                }
            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (view.getTitle() != null) {
                    mTitleView.setTitle(view.getTitle());
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
