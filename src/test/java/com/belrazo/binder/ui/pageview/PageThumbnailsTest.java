package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.pager.BinderPager;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pager's thumbnail strip: one thumbnail a page left to right, dragged sideways, and a tapped thumbnail opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageThumbnailsTest {

    @Test
    public void stripShowsThePagesScrollsAndOpensTheTappedOne() throws Exception {
        BinderSession session = new BinderSession();
        BinderFile first = session.whiteboard("Board 0");
        // Twelve boards in all, enough for the strip to run past its own width.
        for (int i = 1; i < 12; i++) {
            session.whiteboard("Board " + i);
        }
        PagerActivity activity = session.openPager(first);
        BinderPager pager = (BinderPager) activity.findViewById(R.id.pager);

        activity.findViewById(R.id.page_thumbnails).performClick();
        BinderSession.layout(activity);
        HListView strip = (HListView) activity.findViewById(R.id.list_page_thumbnails);
        assertTrue(strip.isShown());
        assertEquals(12, strip.getChildCount());
        // Thumbnails don't overlap: each starts at or after the previous one's right edge.
        assertTrue(strip.getChildAt(1).getLeft() >= strip.getChildAt(0).getRight());
        // The last thumbnail ends beyond the strip's right edge, so there is something to drag to.
        assertTrue(strip.getChildAt(11).getRight() > strip.getWidth());

        // a drag to the left shows the thumbnails further right
        BinderSession.stroke(strip, 300, 40, 250, 40, 150, 40);
        assertTrue(strip.getScrollX() > 0);

        // a tap on the thumbnail under x = 20 opens its page
        View tapped = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            // Child bounds are in content coordinates. Subtracting the scroll offset gives the
            // on-screen x that the tap at 20 lands on.
            if (child.getLeft() - strip.getScrollX() <= 20 && child.getRight() - strip.getScrollX() > 20) {
                tapped = child;
            }
        }
        // All twelve thumbnails are children, as asserted above, so a child's index is its page's
        // position.
        int position = strip.indexOfChild(tapped);
        // Above zero shows the drag moved the strip, and the tap opens a page other than the one
        // already shown.
        assertTrue(position > 0);
        BinderSession.stroke(strip, 20, 40);
        BinderSession.layout(activity);
        assertEquals(position, pager.getCurrentItem());
        assertEquals(position, strip.getCheckedItemPosition());
    }
}
