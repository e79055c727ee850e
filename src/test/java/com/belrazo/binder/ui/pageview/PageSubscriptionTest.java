package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Matrix;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.pager.BinderPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page swiped out of the pager stops hearing its changes; the pages still shown keep hearing theirs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageSubscriptionTest {

    @Test
    public void pageStillShownRedrawsWhenRotatedAfterAnotherPageWasDropped() throws Exception {
        BinderSession session = new BinderSession();
        BinderFile first = session.image("One");
        session.image("Two");
        session.image("Three");
        PagerActivity activity = session.openPager(first);
        BinderPager pager = (BinderPager) activity.findViewById(R.id.pager);
        // on to the last page: the first leaves the pager and unsubscribes
        pager.setCurrentItem(1);
        // Each move is laid out before the next, so the pager settles on page 1 before going on to
        // page 2.
        BinderSession.layout(activity);
        pager.setCurrentItem(2);
        BinderSession.layout(activity);

        // The rotate action goes through the pager fragment's menu, so it acts on the page now
        // shown.
        PagerFragmentImpl fragment = (PagerFragmentImpl) activity.getSupportFragmentManager()
                .findFragmentByTag(PagerFragmentImpl.TAG);
        PageActionsTest.menu(fragment, R.string.Rotate_Page);

        // the page's own subscription hears PAGE_UPDATED and turns its background a quarter
        BackgroundLayer background = BinderSession.find(PagerActivityTest.shownPage(pager), BackgroundLayer.class);
        float[] m = new float[9];
        background.getImageMatrix().getValues(m);
        // A quarter turn puts cos 90° = 0 on the matrix diagonal, so scale X reads 0. An unturned
        // page keeps a nonzero fit scale there.
        assertEquals(0f, m[Matrix.MSCALE_X], 1e-4f);
    }
}
