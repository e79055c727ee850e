package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Draws a thin grey border around a thumbnail.
 */
public class BitmapBorderTransformation implements Transformation {
    private static final int BORDER = 1;

    @Override
    public Bitmap transform(Bitmap source) {
        // A Canvas needs a mutable bitmap, hence the ARGB_8888 copy.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(BORDER);
        paint.setColor(Color.LTGRAY);
        // The -1 keeps the 1-pixel stroke inside the bitmap: on 100x80 the edges lie at 0..99 and
        // 0..79.
        canvas.drawRect(0, 0, result.getWidth() - 1, result.getHeight() - 1, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "border";
    }
}
