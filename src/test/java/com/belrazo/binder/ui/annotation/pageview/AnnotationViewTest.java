package com.belrazo.binder.ui.annotation.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.am.svg.SvgPolylineElement;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Annotating a page: a selected stroke dragged on the page is saved at its new place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotationViewTest {

    private final List<String> created = new ArrayList<>();
    private final List<String> updated = new ArrayList<>();

    private final ModelCallback model = new ModelCallback() {
        @Override
        public void createElement(String elementId, String svgTag, int type, List<String> names, List<String> urls) {
            created.add(elementId);
            created.add(svgTag);
        }

        @Override
        public void updateElement(String elementId, String svgTag, List<String> names, List<String> urls) {
            updated.add(elementId);
            updated.add(svgTag);
        }

        @Override
        public void deleteElement(String elementId) {
        }

        @Override
        public void getResourcePath(String fileName, String ext, Interactor.Callback<String> callback) {
        }
    };

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        ((AnnotationView) view).handleTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at the first point (x, y), moved through the others and lifted at the last. */
    private static void stroke(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** A 200-unit page shown at scale 2 in a 400px view. */
    private AnnotationView pageView() {
        AnnotationView view = new AnnotationView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setModelCallback(model);
        view.setPageSize(200, 200);
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        view.showBackground(white);
        return view;
    }

    @Test
    public void selectedStrokeMoves() {
        AnnotationView view = pageView();
        view.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Points);
        stroke(view, 40, 40, 200, 360, 360, 40);
        view.idMap(created.get(0), "E2");
        view.addSvg("E2", 0, created.get(1));
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        view.setShapeDrawTool(ShapeDrawStyle.Select);
        stroke(view, 160, 160);
        stroke(view, 160, 160, 200, 160);
        view.doneSelectedElement();
        assertEquals("E2", updated.get(0));
        // moved 40px on screen, 20 units on the page
        assertTrue(updated.get(1), updated.get(1).startsWith("<path d=\"M40,20"));

        // a stroke drawn and undone, then another drawn: the undone stroke can no longer be redone
        view.setShapeDrawTool(ShapeDrawStyle.Points);
        stroke(view, 40, 360, 200, 300, 360, 360);
        UndoRedoManager.getInstance().undo();
        stroke(view, 40, 300, 200, 240, 360, 300);
        assertFalse(UndoRedoManager.getInstance().canRedo());
    }

    /** A polyline (from another client's page) is shown at the page's scale, as its sibling shapes are. */
    @Test
    public void polylineScales() {
        SvgPolylineElement polyline = new SvgPolylineElement();
        polyline.addPoint(10, 20);
        polyline.scale(2);
        assertEquals(20f, polyline.getPoints().get(0).x, 0f);
        assertEquals(40f, polyline.getPoints().get(0).y, 0f);
    }
}
