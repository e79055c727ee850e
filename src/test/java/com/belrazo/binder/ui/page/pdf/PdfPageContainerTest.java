package com.belrazo.binder.ui.page.pdf;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.page.PageContainerProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A PDF page opens in the PDF page container: its first page is rendered, at the page's shape, as the annotation background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfPageContainerTest {

    @Test
    public void pdfIsRenderedAsTheBackground() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // A minimal one-page PDF whose MediaBox is 300 × 600, a 1:2 shape.
            out.write(("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 300 600] >> endobj\n%%EOF\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
        }
        // page type 50 is a PDF page
        PdfPageContainer container = (PdfPageContainer) PageContainerProvider.getPageContainerFactory()
                .create(RuntimeEnvironment.getApplication(), 50);
        // The container is laid out at 400 × 400 before the background is shown, because the page
        // is fitted to this size.
        container.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 400, 400);

        container.showBackground(pdf.getPath());

        ViewGroup annotationView = (ViewGroup) container.findViewById(R.id.annotation_view);
        // The annotation view's first child holds the rendered page.
        Drawable background = ((ImageView) annotationView.getChildAt(0)).getDrawable();
        // The 300 × 600 page fitted into 400 × 400 is limited by height, so the width is 400 × 300
        // / 600 = 200.
        assertEquals(200, background.getIntrinsicWidth());
        assertEquals(400, background.getIntrinsicHeight());
    }
}
