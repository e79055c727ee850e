/*
 * Maps a page type to a new PageContainer: whiteboard, image and geo pages share the image
 * container; video, audio and note pages share the media container; web and URL pages share the
 * web container. PDF, unsupported and desktop-share types each get their own container. Each call
 * builds a fresh view.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.pdf.PdfPageContainer;
import com.belrazo.binder.ui.page.media.MediaPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.meetsdk.screenshare.ScreenShareContainerView;

/**
 * The default implementation of <code>AbsPageContainerFactory</code>.
 *
 */
public class PageContainerFactory extends AbsPageContainerFactory {

    @Override
    public PageContainer create(Context context, int pageType) {
        PageContainer pageView = null;
        switch (pageType) {
            case Constants.BinderPageType.PAGE_TYPE_WHITEBOARD:
            case Constants.BinderPageType.PAGE_TYPE_IMAGE:
            case Constants.BinderPageType.PAGE_TYPE_GEO:
                pageView = new ImagePageContainer(context);
                break;
            case Constants.BinderPageType.PAGE_TYPE_PDF:
                pageView = new PdfPageContainer(context);
                break;
            case Constants.BinderPageType.PAGE_TYPE_VIDEO:
            case Constants.BinderPageType.PAGE_TYPE_AUDIO:
            case Constants.BinderPageType.PAGE_TYPE_NOTE:
                pageView = new MediaPageContainer(context);
               break;
            case Constants.BinderPageType.PAGE_TYPE_WEB:
            case Constants.BinderPageType.PAGE_TYPE_URL:
                pageView = new WebPageContainer(context);
                break;
            case Constants.BinderPageType.PAGE_TYPE_NOT_SUPPORTED:
                pageView = new UnknownPageContainer(context);
                break;
            case Constants.BinderPageType.PAGE_TYPE_DESKTOPSHARE:
                pageView = new ScreenShareContainerView(context);
                break;
        }
        // Any other type matches no case and returns null, so callers must handle a null
        // container.
        return pageView;
    }
}
