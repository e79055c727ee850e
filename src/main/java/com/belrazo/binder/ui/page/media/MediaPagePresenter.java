package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.PagePresenter;

/**
 * <pre>
 *  Logic of media page.
 *  1. support audio/video vector online playback.
 * </pre>
 * 
 */
public interface MediaPagePresenter extends PagePresenter<MediaPageView> {

    /**
     * Plays the page's vector online as video or audio, chosen by page type.
     */
    public void playOnline();
}
