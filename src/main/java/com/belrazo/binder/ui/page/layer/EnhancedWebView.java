/*
 * WebView set up for zoomable page reading: initSettings, run from every constructor, turns on
 * JavaScript, a wide viewport and pinch zoom, and installs a client that keeps link loads in this
 * view and forces a device-width viewport after each page finishes. The client is kept in a field
 * so it can be removed when the view leaves its window and put back when it returns. A scrolled
 * flag is set by any scroll change and cleared when a touch gesture ends with ACTION_UP.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnhancedWebView extends WebView {
    private static Logger logger = LoggerFactory.getLogger(EnhancedWebView.class);
    private boolean scrolled;
    private WebViewClient client;

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public EnhancedWebView(Context context) {
        super(context);
        initSettings();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts back the stored client, which onDetachedFromWindow cleared.
        super.setWebViewClient(client);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The client is installed only while the view is attached; onAttachedToWindow restores it.
        super.setWebViewClient(null);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!scrolled) {
            scrolled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Only ACTION_UP clears the flag; a cancelled gesture leaves it set.
            case MotionEvent.ACTION_UP:
                resetScrolled();
                break;
            default:
                break;
        }

        // Every touch still reaches WebView's own handling, so scrolling and zoom keep working.
        return super.onTouchEvent(ev);
    }

    private void resetScrolled() {
        if (scrolled) {
        }
        scrolled = false;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"}) private void initSettings() {
        WebSettings settings = getSettings();
        // The default encoding applies only when a page does not declare its own.
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, the page is laid out at its viewport width and then zoomed
        // out to fit the screen.
        settings.setUseWideViewPort(true);

        // 缩放相关
        settings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11, so older devices keep the default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // 隐藏缩放控制按钮
            settings.setDisplayZoomControls(false);
        }

        // TEXT_AUTOSIZING exists only from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        client = new WebViewClient() {
            // 点击链接继续在当前browser中响应
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells WebView the app handled the URL; loading it here keeps
                // navigation in this view rather than an outside app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                logger.debug("onPageStarted url=" + url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                logger.debug("onLoadResource url=" + url);
            }

            // 添加viewport来限制webview宽度
            @Override
            public void onPageFinished(WebView view, String url) {
                String viewportTag = "<meta name=\"viewport\" content=\"width=device-width\">";
                // The script replaces the content of an existing viewport meta tag, or, if there
                // is none, appends viewportTag to the head; it runs after every finished page.
                view.loadUrl("javascript:var viewport=document.querySelector(\"meta[name=viewport]\");" +
                        "viewport?viewport.setAttribute(\"content\",\"width=device-width\")" +
                        ":document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\",'" +
                        viewportTag +
                        "');");
                super.onPageFinished(view, url);
                logger.debug("onPageFinished url=" + url);
            }
        };
        // Set here as well so a client is in place before the first attach.
        super.setWebViewClient(client);
    }
}
