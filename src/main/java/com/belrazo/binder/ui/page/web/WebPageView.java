package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.ui.page.PageView;

/**
 * A web page: an html note or URL (isRemote when it is to be loaded from the network), a saved
 * e-mail or a web document.
 */
public interface WebPageView extends PageView {
    /**
     * isRemote true loads url from the network; false loads it locally.
     */
    void showWebContent(String url, boolean isRemote);

    void showWebEmail(String url);

    void showWebDoc(String url);
}
