package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.widget.ColorButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Annotating in the pager: a pen stroke is saved as a page element, undone and redone, and drawn again when the page
 * opens again; picked with the select tool it shows its tooltip menu above it, whose Delete removes it; a pen color
 * picked from the palette stays the pen's after a switch to another tool and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotatePageTest {

    private BinderSession session;
    private BinderFile file;
    private BinderPage page;
    private PagerActivity activity;
    private View shown;

    /** A whiteboard opened in the pager with a pen stroke drawn on it, saved as its one element. */
    private void penStroke() throws Exception {
        openWithPen();
        strokeOnce();
    }

    /** A whiteboard opened in the pager, annotating with the pen. */
    private void openWithPen() throws Exception {
        session = new BinderSession();
        file = session.whiteboard("Sketch");
        page = file.getFirstPage();
        activity = session.openPager(file);
        activity.findViewById(R.id.page_annotation).performClick();
        activity.findViewById(R.id.annotation_draw).performClick();
    }

    /** A stroke drawn on the shown page, saved as its one element. */
    private void strokeOnce() {
        shown = PagerActivityTest.shownPage((BinderPager) activity.findViewById(R.id.pager));
        BinderSession.stroke(shown, 100, 100, 160, 140, 220, 200);
        assertEquals(1, page.getElementCount());
    }

    @Test
    public void penStrokeIsSavedUndoneRedoneAndShownAgain() throws Exception {
        penStroke();

        assertTrue(activity.findViewById(R.id.page_detail_undo).isEnabled());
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
        activity = session.openPager(file);
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        SvgLayer layer = BinderSession.find(
                PagerActivityTest.shownPage((BinderPager) activity.findViewById(R.id.pager)), SvgLayer.class);
        assertNotNull(layer.selectElementByXY(160, 143, ShapeDrawStyle.Select));
    }

    @Test
    public void pickedPenColorStaysWhenTheToolSwitches() throws Exception {
        openWithPen();
        ColorButton selected = (ColorButton) activity.findViewById(R.id.page_detail_selected_color);
        selected.performClick();
        ColorButton picked = (ColorButton) activity.findViewById(R.id.page_detail_color_3);
        int color = picked.getFilledColor();
        picked.performClick();

        // to the highlighter and back to the pen: the pen keeps the picked color, and its stroke is drawn in it
        activity.findViewById(R.id.annotation_highlight).performClick();
        activity.findViewById(R.id.annotation_draw).performClick();
        assertEquals(color, selected.getFilledColor());
        strokeOnce();
        PageProfileInteractorImpl elements = new PageProfileInteractorImpl();
        elements.init(page, null);
        elements.retrieveElements(session.<List<BinderPageElement>>collect());
        BinderSession.idle();
        @SuppressWarnings("unchecked")
        List<BinderPageElement> saved = (List<BinderPageElement>) session.last();
        String svg = saved.get(0).getSvgTag();
        assertTrue(svg, svg.contains(String.format("stroke:rgb(%d,%d,%d)", Color.red(color), Color.green(color), Color.blue(color))));
    }

    @Test
    public void selectedStrokeShowsItsMenuAndIsDeleted() throws Exception {
        penStroke();

        // drawn, as the screen shows it
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.annotation_selecttool).performClick();
        BinderSession.stroke(shown, 160, 143, 160, 143);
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
