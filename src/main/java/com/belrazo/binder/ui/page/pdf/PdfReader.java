/*
 * Wraps a PDF document opened from a file path and renders a page into a bitmap scaled to fit a
 * requested size. open must succeed before getBitmap returns anything. open calls close first, so
 * one reader can be reopened on another file. The reader owns the single bitmap it last rendered,
 * and each new render or close recycles it. Callers must therefore stop drawing an earlier bitmap
 * once they render again or close.
 */
package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.util.PDFFileStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfReader {
    private static final Logger logger = LoggerFactory.getLogger(PdfReader.class);

    private Document document;
    private PDFFileStream fileStream;

    private Bitmap bitmap;

    public Bitmap getBitmap(int pageNum, int width, int height) {
        if (document == null) {
            return null;
        }
        logger.debug("getBitmap()");

        // Render page
        Page page = document.GetPage(pageNum);

        // get page size
        float pWidth = document.GetPageWidth(0);
        float pHeight = document.GetPageHeight(0);
        // The smaller ratio wins so the whole page fits with its aspect kept. For a 1080 by 1920
        // request on a 612 by 792 page, the ratios are about 1.765 and 2.424, so 1.765 is used and
        // the bitmap is 1080 by 1397.
        float w_ratio = width / pWidth;
        float h_ratio = height / pHeight;
        if (w_ratio > h_ratio)
            w_ratio = h_ratio;
        int bWidth = (int) (pWidth * w_ratio);
        int bHeight = (int) (pHeight * w_ratio);
        // A negative vertical scale offset by the scaled page height flips the page, since PDF y
        // grows upward while bitmap rows grow downward.
        Matrix mat = new Matrix(w_ratio, -w_ratio, 0, pHeight * w_ratio);

        if (null != bitmap)
            bitmap.recycle();
        bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
        // Filled with opaque white first so that transparent areas of the page show as white
        // paper.
        bitmap.eraseColor(0xFFFFFFFF);
        page.RenderToBmp(bitmap, mat);
        page.Close();
        mat.Destroy();

        return bitmap;
    }

    /**
     * Returns 0 on success, -1 if the file stream cannot open the path, or else the nonzero code
     * from OpenStream. On any failure document is null, so getBitmap returns null.
     */
    public int open(String path) {
        logger.debug("open(), path={}", path);
        // close first.
        close();

        int ret = -1;

        // open input stream.
        document = new Document();
        fileStream = new PDFFileStream();
        boolean retOpen = fileStream.open(path);

        if (!retOpen) {
            // no document was opened, so nothing can be rendered.
            document = null;
            return -1;
        }

        // open document
        ret = document.OpenStream(fileStream, null);
        if (ret != 0) {
            document.Close();
            document = null;
        } else {
            ret = 0;
        }
        return ret;
    }

    public void close() {
        logger.debug("close()");

        // close document.
        if (document != null) {
            document.Close();
            document = null;
        }

        // close file stream.
        if (fileStream != null) {
            fileStream.close();
            fileStream = null;
        }

        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
