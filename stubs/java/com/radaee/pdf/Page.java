package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for a radaee PDF page (no renderer is rebuilt): rendering leaves the page white and
 * draws its edge through the matrix, so the page shows at its place and size.
 */
public class Page {
    private final float width;
    private final float height;

    Page(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public boolean RenderToBmp(Bitmap bitmap, Matrix matrix) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2);
        float x0 = matrix.tx;
        float y0 = matrix.ty;
        float x1 = matrix.tx + width * matrix.sx;
        float y1 = matrix.ty + height * matrix.sy;
        canvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), paint);
        return true;
    }

    /**
     * Empty here; the library's Close frees the native page.
     */
    public void Close() {
    }
}
