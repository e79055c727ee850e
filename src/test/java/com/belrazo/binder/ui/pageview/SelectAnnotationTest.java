package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.pager.BinderPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A stroke picked with the select tool shows its tooltip menu above it, whose Delete removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectAnnotationTest {

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void selectedStrokeShowsItsMenuAndIsDeleted() throws Exception {
        BinderSession session = new BinderSession();
        BinderFile file = session.whiteboard("Sketch");
        BinderPage page = file.getFirstPage();
        PagerActivity activity = BinderSession.show(PagerActivity.class,
                PagerActivity.getStartIntent(RuntimeEnvironment.getApplication(), session.binder, file));

        activity.findViewById(R.id.page_annotation).performClick();
        activity.findViewById(R.id.annotation_draw).performClick();
        View shown = PagerActivityTest.shownPage((BinderPager) activity.findViewById(R.id.pager));
        touch(shown, MotionEvent.ACTION_DOWN, 100, 100);
        touch(shown, MotionEvent.ACTION_MOVE, 160, 140);
        touch(shown, MotionEvent.ACTION_MOVE, 220, 200);
        touch(shown, MotionEvent.ACTION_UP, 220, 200);
        BinderSession.idle();
        assertEquals(1, page.getElementCount());

        // drawn, as the screen shows it
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.annotation_selecttool).performClick();
        touch(shown, MotionEvent.ACTION_DOWN, 160, 143);
        touch(shown, MotionEvent.ACTION_MOVE, 160, 143);
        touch(shown, MotionEvent.ACTION_UP, 160, 143);
        BinderSession.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View delete = menu.getContentView().findViewById(R.id.btnDelete);
        assertTrue(delete.isShown());
        int[] at = new int[2];
        menu.getContentView().getLocationOnScreen(at);
        int[] page0 = new int[2];
        shown.getLocationOnScreen(page0);
        // above the stroke, which starts 100 px down the page
        assertTrue(at[1] + menu.getContentView().getHeight() <= page0[1] + 100);

        delete.performClick();
        BinderSession.idle();
        assertEquals(0, page.getElementCount());
        assertFalse(menu.isShowing());
    }
}
