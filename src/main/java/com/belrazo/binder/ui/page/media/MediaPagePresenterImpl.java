/*
 * Keeps the BinderPage, downloads its background once, and tells the bound view about progress and
 * the finished file. A play request is routed to video or audio playback by page type. initialize
 * must run before onViewCreate, which rejects a missing page. The downloaded path is cached, so a
 * later onViewCreate on the same instance shows the background without another download.
 * onViewDestroy clears the view so that late download callbacks leave it alone.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaPagePresenterImpl implements MediaPagePresenter {

    private static final Logger logger = LoggerFactory.getLogger(MediaPagePresenterImpl.class);

    private BinderPage page;

    private MediaPageView view;

    /**
     * Stays unset until the first download completes; null and empty both count as not downloaded.
     */
    private String backgroundPath;

    /*
     * (non-Javadoc)
     * 
     * @see com.belrazo.binder.ui.page.PagePresenter#initialize(com.belrazo.binder.model.entity.
     * BinderPage)
     */
    @Override
    public void initialize(BinderPage page) {
        this.page = page;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belrazo.binder.ui.page.PagePresenter#cleanup()
     */
    @Override
    public void cleanup() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belrazo.binder.ui.page.PagePresenter#onViewCreate(com.belrazo.binder.ui.page.PageView)
     */
    @Override
    public void onViewCreate(MediaPageView view) {
        // Enforces the call order: initialize with a non-null page first, then onViewCreate.
        if (page == null) {
            throw new IllegalStateException();
        }

        this.view = view;

        // download background, if not downloaded yet.
        if (StringUtils.isEmpty(backgroundPath)) {
            // The path is cached only on completion, so a view created again while a download is
            // still running starts a second download.
            this.view.showProgress();

            page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {

                @Override
                public void onProgressUpdate(String reqId, long complete, long total) {
                    // The view may have been cleared by onViewDestroy while the download ran. The
                    // int cast keeps the low 32 bits, so byte counts above Integer.MAX_VALUE wrap.
                    if (MediaPagePresenterImpl.this.view != null) {
                        MediaPagePresenterImpl.this.view.setProgress((int) complete, (int) total);
                    }
                }

                @Override
                public void onError(String reqId, int errCode, String errMsg) {
                    // On failure the progress is hidden but nothing is cached, so the next
                    // onViewCreate tries the download again.
                    if (MediaPagePresenterImpl.this.view != null) {
                        MediaPagePresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onComplete(String reqId, String backgroundPath) {
                    // Cached even when no view is bound, so the next onViewCreate can show the
                    // background without downloading.
                    MediaPagePresenterImpl.this.backgroundPath = backgroundPath;
                    if (MediaPagePresenterImpl.this.view != null) {
                        MediaPagePresenterImpl.this.view.hideProgress();
                        MediaPagePresenterImpl.this.view.showBackground(backgroundPath);

                    }
                }
            });
        } else {
            this.view.showBackground(backgroundPath);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belrazo.binder.ui.page.PagePresenter#onViewDestroy()
     */
    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void playOnline() {
        // Does nothing until initialize has set a page.
        if (page != null) {
            String vector = page.getVectorUrl();
            int type = page.getType();

            switch (type) {
            // Note pages play the same way as video, with the vector name passed along; audio gets
            // only the URL, and any other type is ignored.
            case Constants.BinderPageType.PAGE_TYPE_VIDEO:
            case Constants.BinderPageType.PAGE_TYPE_NOTE:
                view.playVideo(vector, page.getVectorName());
                break;
            case Constants.BinderPageType.PAGE_TYPE_AUDIO:
                view.playAudio(vector);
                break;
            default:
                break;
            }
        }
    }
}
