package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.binder.ui.pager.BinderPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Annotating in the pager: a pen stroke is saved as a page element, undone and redone, and drawn again when the page opens again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotatePageTest {

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static PagerActivity open(BinderSession session, BinderFile file) {
        return BinderSession.show(PagerActivity.class,
                PagerActivity.getStartIntent(RuntimeEnvironment.getApplication(), session.binder, file));
    }

    @Test
    public void penStrokeIsSavedUndoneRedoneAndShownAgain() throws Exception {
        BinderSession session = new BinderSession();
        BinderFile file = session.whiteboard("Sketch");
        BinderPage page = file.getFirstPage();
        PagerActivity activity = open(session, file);

        activity.findViewById(R.id.page_annotation).performClick();
        activity.findViewById(R.id.annotation_draw).performClick();
        View shown = PagerActivityTest.shownPage((BinderPager) activity.findViewById(R.id.pager));
        touch(shown, MotionEvent.ACTION_DOWN, 100, 100);
        touch(shown, MotionEvent.ACTION_MOVE, 160, 140);
        touch(shown, MotionEvent.ACTION_MOVE, 220, 200);
        touch(shown, MotionEvent.ACTION_UP, 220, 200);
        BinderSession.idle();
        assertEquals(1, page.getElementCount());

        activity.findViewById(R.id.page_detail_undo).performClick();
        BinderSession.idle();
        assertEquals(0, page.getElementCount());
        activity.findViewById(R.id.page_detail_redo).performClick();
        BinderSession.idle();
        assertEquals(1, page.getElementCount());
        activity.findViewById(R.id.page_annotation_done).performClick();
        activity.finish();
        BinderSession.idle();

        // opened again, the stroke is drawn where it was made
        activity = open(session, file);
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        SvgLayer layer = BinderSession.find(
                PagerActivityTest.shownPage((BinderPager) activity.findViewById(R.id.pager)), SvgLayer.class);
        assertNotNull(layer.selectElementByXY(160, 143, ShapeDrawStyle.Select));
    }
}
