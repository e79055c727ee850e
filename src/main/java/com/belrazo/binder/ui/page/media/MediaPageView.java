package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.PageView;

/**
 * A video, audio or note page: it shows the page's background and plays the vector online.
 */
public interface MediaPageView extends PageView {
    /**
     * Plays online from url; vectorName is the page's vector name.
     */
    void playVideo(String url, String vectorName);

    void playAudio(String url);
}
