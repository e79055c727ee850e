package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes pictures no larger than needed: the sample size halves the picture until it fits the
 * requested size.
 */
public class ImageResizer {
    private ImageResizer() {
    }

    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        return decodeFile(path, reqWidth, reqHeight, false);
    }

    /**
     * With exact set, the decoded picture is also scaled to fit within the requested size.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while the halved picture still covers both requested sides: 4000x3000 for
        // 1000x700 gives 4 (1000x750), since 8 would give 500x375.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && exact && (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight)) {
            // Fits within both limits while keeping the aspect ratio; Math.max keeps each side at
            // least 1 pixel.
            float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }
}
