package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.pdf.PdfPageContainer;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A binder's pages in the pager: each page shown in the container of its type, and a swipe moves on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerActivityTest {

    @Test
    public void pagesOfEachTypeShowAndSwipe() throws Exception {
        BinderSession session = new BinderSession();
        BinderFile board = session.whiteboard("Sketch");
        session.image("Photo");
        session.pdf("Report");

        PagerActivity activity = session.openPager(board);
        BinderPager pager = (BinderPager) activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // A whiteboard page shows in the image container, the same as a photo.
        assertEquals(ImagePageContainer.class, shownPage(pager).getClass());

        // a swipe to the next page, then on to the PDF
        pager.setCurrentItem(1);
        // Layout runs before the primary item is read, so the check sees the page the pager
        // settled on.
        BinderSession.layout(activity);
        assertEquals(ImagePageContainer.class, shownPage(pager).getClass());
        pager.setCurrentItem(2);
        BinderSession.layout(activity);
        assertEquals(PdfPageContainer.class, shownPage(pager).getClass());
    }

    /**
     * The page on screen: the PageContainer is looked up inside the adapter's primary fragment
     * view, which wraps it.
     */
    static View shownPage(BinderPager pager) {
        View page = ((CorePagerAdapter) pager.getAdapter()).getPrimaryItem().getView();
        return BinderSession.find((ViewGroup) page, PageContainer.class);
    }
}
