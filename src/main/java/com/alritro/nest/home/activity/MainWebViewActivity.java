package com.alritro.nest.home.activity;

import android.app.Activity;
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
        mWebView = showWebView(this, R.layout.activity_main_webview);
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        // The title follows each loaded page. A page without a title leaves the previous one
        // showing.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (view.getTitle() != null) {
                    mTitleView.setTitle(view.getTitle());
                }
            }
        });
        // The page comes only from the "url" extra. This screen reads no other extra.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Shows the layout (a TitleView title and a web view "webview") and returns its web view, set
     * to run JS with DOM storage; the title's back goes back in the page first, then closes.
     */
    public static WebView showWebView(final Activity activity, int layoutResID) {
        activity.setContentView(layoutResID);
        final WebView webView = (WebView) activity.findViewById(R.id.webview);
        TitleView titleView = (TitleView) activity.findViewById(com.cjj.R.id.title);
        titleView.setLeftIcon(R.drawable.back);
        titleView.setLeftText();
        // Back steps through the page's history first. Only when there is none left does
        // AppManager close the activity.
        titleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    AppManager.getAppManager().finishActivity(activity);
                }
            }
        });
        // Both settings apply to every screen built with this method, the light app host included.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        return webView;
    }
}
