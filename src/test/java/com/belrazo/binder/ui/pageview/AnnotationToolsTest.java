package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.pager.BinderPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The pager's other annotation tools: highlighter, line, arrow, rectangle and ellipse each save a shape, text saves a text box, and the eraser wipes the shape it crosses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotationToolsTest {

    /**
     * A straight drag with one move at its midpoint, so each tool gets down, move and up. For
     * example, (60, 60) to (200, 90) moves through (130, 75).
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        BinderSession.stroke(view, x1, y1, (x1 + x2) / 2, (y1 + y2) / 2, x2, y2);
    }

    @Test
    public void eachToolSavesItsShapeAndTheEraserWipesOne() throws Exception {
        BinderSession session = new BinderSession();
        BinderFile file = session.whiteboard("Sketch");
        BinderPage page = file.getFirstPage();
        PagerActivity activity = session.openPager(file);
        activity.findViewById(R.id.page_annotation).performClick();
        View shown = PagerActivityTest.shownPage((BinderPager) activity.findViewById(R.id.pager));

        int[] tools = {R.id.annotation_highlight, R.id.annotation_line, R.id.annotation_arrow,
                R.id.annotation_rectangle, R.id.annotation_oval};
        for (int i = 0; i < tools.length; i++) {
            activity.findViewById(tools[i]).performClick();
            // Rows start 80 px apart (60, 140, 220, 300, 380) and each is 30 px tall, so no two
            // shapes overlap.
            float y = 60 + 80 * i;
            drag(shown, 60, y, 200, y + 30);
            // Each tool adds exactly one element.
            assertEquals(i + 1, page.getElementCount());
        }

        // the shapes drawn on screen, then the eraser drawn across the highlighter's stroke
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.annotation_eraser).performClick();
        // A vertical drag at x = 130 from y = 40 to 110 crosses only the highlighter's row, 60 to
        // 90.
        drag(shown, 130, 40, 130, 110);
        assertEquals(tools.length - 1, page.getElementCount());

        // a text box typed where the text tool taps, saved when annotating is done
        activity.findViewById(R.id.annotation_text).performClick();
        // A tap at (270, 30), above the first row, opens a text box there.
        BinderSession.stroke(shown, 270, 30);
        BinderSession.find(shown, EditText.class).setText("Call back");
        activity.findViewById(R.id.page_annotation_done).performClick();
        BinderSession.idle();
        // The count is 5 shapes − 1 erased + 1 text box = 5.
        assertEquals(tools.length, page.getElementCount());
        PageProfileInteractorImpl elements = new PageProfileInteractorImpl();
        elements.init(page, null);
        // The saved SVG is read back to prove the typed text was kept, not just that an element
        // was added.
        elements.retrieveElements(session.<List<BinderPageElement>>collect());
        BinderSession.idle();
        boolean text = false;
        @SuppressWarnings("unchecked")
        List<BinderPageElement> saved = (List<BinderPageElement>) session.last();
        for (BinderPageElement element : saved) {
            text |= element.getSvgTag().contains(">Call back</textArea>");
        }
        assertTrue(text);
    }
}
