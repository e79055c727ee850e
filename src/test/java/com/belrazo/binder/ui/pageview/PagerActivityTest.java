package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

/**
 * A binder's pages in the pager: each page shown in the container of its type, and a swipe moves on; a PDF page that
 * leaves the window and comes back is drawn again.
 */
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
        assertEquals(ImagePageContainer.class, shownPage(pager).getClass());

        // a swipe to the next page, then on to the PDF
        pager.setCurrentItem(1);
        BinderSession.layout(activity);
        assertEquals(ImagePageContainer.class, shownPage(pager).getClass());
        pager.setCurrentItem(2);
        BinderSession.layout(activity);
        assertEquals(PdfPageContainer.class, shownPage(pager).getClass());

        // the PDF page leaves the window and comes back: its page is drawn again
        View pdfPage = shownPage(pager);
        ViewGroup parent = (ViewGroup) pdfPage.getParent();
        int index = parent.indexOfChild(pdfPage);
        parent.removeViewAt(index);
        BinderSession.idle();
        parent.addView(pdfPage, index);
        BinderSession.layout(activity);
        ViewGroup annotationView = (ViewGroup) pdfPage.findViewById(R.id.annotation_view);
        Drawable background = ((ImageView) annotationView.getChildAt(0)).getDrawable();
        assertNotNull(background);
        assertTrue(background.getIntrinsicWidth() > 0);
    }

    static View shownPage(BinderPager pager) {
        View page = ((CorePagerAdapter) pager.getAdapter()).getPrimaryItem().getView();
        return BinderSession.find((ViewGroup) page, PageContainer.class);
    }
}
