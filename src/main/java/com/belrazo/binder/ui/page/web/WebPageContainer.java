/*
 * Hosts a WebView and an action layer inside a page container, and serves as the view half of a
 * presenter pair. On attach it reads the BinderPage from its tag and hands it to the presenter. It
 * then passes itself to the presenter, which pushes content back through showWebContent,
 * showWebEmail or showWebDoc and reports download progress to the action layer. Remote content is
 * loaded by URL, while local files are read from disk and given to the WebView as an HTML string.
 * On detach the presenter drops the view.
 */
package com.belrazo.binder.ui.page.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebPageContainer extends PageContainer implements WebPageView {

    private static Logger LOG = LoggerFactory.getLogger(WebPageContainer.class);

    private WebView webView; // for show web content in the url or remote
    private ActionLayer actionLayer;
    /**
     * Created in init, so it already exists when onAttachedToWindow first uses it.
     */
    private WebPagePresenter presenter;
    /**
     * Null when no tag was set before attaching.
     */
    private BinderPage page;

    public WebPageContainer(Context context) {
        super(context);
        init();
    }

    public WebPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The page is taken from the view's tag
        page = (BinderPage) super.getTag();
        // Without a page tag, initialize is skipped and the presenter has no page, so its content
        // load does nothing, but the view is still registered.
        if (page != null) {
            presenter.initialize(page);
        }
        // Must follow initialize, because onViewCreate starts loading content from the page stored
        // there.
        presenter.onViewCreate(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Let this container handle the event itself, but never intercept it from children
        super.onTouchEvent(event);
        // Returning false keeps children such as the WebView receiving every event; this container
        // only observes them.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter clears its interactor and its view reference, so download callbacks that
        // arrive later no longer reach this container.
        presenter.onViewDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_web_page;
    }

    @Override
    public void showWebContent(String url, boolean isremote) {
        // The remote branch needs both the flag and a non-empty URL; every other case, including
        // an empty URL with the flag set, treats url as a local file path.
        if (isremote && !TextUtils.isEmpty(url)) {
            String s = url.trim();
            if (!s.toLowerCase().startsWith("http://") && !s.toLowerCase().startsWith("https://")) {
                s = "http://" + s;
            }

            if (webView != null) {
                webView.loadUrl(s);
            }

        } else {
            try {
                // Reads the whole file as UTF-8 before any unescaping.
                String rawContent = FileUtils.readFileToString(new File(url), "utf-8");
                if (rawContent.length() > 0) {
                    // Content starting with '<' is used as bare HTML; otherwise the first and last
                    // characters are dropped as a wrapper. For example, a file holding "<p
                    // class=\"a\">x</p>" becomes <p class=\"a\">x</p> before unescaping.
                    if (rawContent.startsWith("<")) {
                        // Each \" becomes a plain quote, and each two-character backslash-n
                        // sequence is removed; real newline characters are left alone.
                        rawContent = rawContent.replace("\\\"", "\"").replace("\\n", "");
                    } else {
                        rawContent = rawContent.substring(1, rawContent.length() - 1).replace("\\\"", "\"").replace("\\n", "");
                    }
                    LOG.debug("raw html: " + rawContent);
                    if (webView != null) {
                        webView.loadDataWithBaseURL(null, rawContent, "text/html", "utf-8", null);
                    }
                }
            } catch (IOException e1) {
                // A read failure leaves the WebView showing whatever it had before.
                e1.printStackTrace();
            }

        }
    }

    @Override
    public void showWebEmail(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // The sync manager must be created before getInstance().sync() is called below.
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session cookies from earlier loads are cleared before this URL is fetched.
            cookieManager.removeSessionCookie();
            String cookie = null;
            if (cookie != null) {
                String cookieArray[] = cookie.split(";");
                for (int i = 0; i < cookieArray.length; i++) {
                    cookieManager.setCookie(uri.getHost(), cookieArray[i]);
                }
            }
            CookieSyncManager.getInstance().sync();

            if (webView != null) {
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.loadUrl(url.toString());
            }
        }
    }

    @Override
    public void showWebDoc(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                String html;
                File file = new File(url);
                // The file is read through its file: URI. Unlike the local branch of
                // showWebContent, no wrapper stripping or unescaping is applied.
                html = IOUtils.toString(file.toURI());
                if (webView != null) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    // No base URL is given, so relative links and images in the document do
                    // not resolve against the file's folder.
                    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            } catch (IOException e) {
                // On failure the WebView keeps its previous content.
                LOG.error("Error when loadWebDoc.", e);
            }
        }
    }

    @Override
    public void showProgress() {
        actionLayer.showProgress();
    }

    @Override
    public void hideProgress() {
        actionLayer.hideProgress();
    }

    @Override
    public void setProgress(int progress, int total) {
        actionLayer.setProgress(progress, total);
    }

    @Override
    public void showBackground(String path) {
    }

    protected void init() {
        // The field is typed as a plain WebView, but the layout's view must be an EnhancedWebView
        // or this cast fails.
        webView = (EnhancedWebView) super.findViewById(R.id.webview);
        actionLayer = (ActionLayer) super.findViewById(R.id.indicator);

        // A new presenter for each container; it is never shared between containers.
        presenter = new WebPagePresenterImpl();
    }

    @Override
    public void onDestroy() {
        // After destroy the WebView must not be loaded again.
        super.onDestroy();
        if (webView != null) {
            // release the WebView's resources
            webView.destroy();
        }
    }
}
