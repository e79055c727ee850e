package com.belrazo.binder.ui.page;

import android.content.Context;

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
            case 0:
            case 10:
            case 90:
                pageView = new ImagePageContainer(context);
                break;
            case 50:
                pageView = new PdfPageContainer(context);
                break;
            case 30:
            case 40:
            case 70:
                pageView = new MediaPageContainer(context);
               break;
            case 20:
            case 60:
                pageView = new WebPageContainer(context);
                break;
            case 1:
                pageView = new UnknownPageContainer(context);
                break;
            case 80:
                pageView = new ScreenShareContainerView(context);
                break;
        }
        return pageView;
    }
}
