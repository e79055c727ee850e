package com.alritro.nest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

    /** Longest side of an uploaded picture. */
    private static final int MAX_SIDE = 800;

    /**
     * Scales the picture down to at most MAX_SIDE pixels a side into the app's cache folder as
     * JPEG and returns the new file's path; "" when the file is no picture or can't be written.
     */
    public static String getScaledImage(Context context, String path) {
        // Bounds-only pass: outWidth and outHeight are filled without decoding pixels, so the
        // sample size is known before the real decode. When the file is no picture both stay
        // negative, the loop ends at 1 and the decode below returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles until the longest side fits. For 3000x2000 it goes 1, 2, 4, and 3000
        // / 4 = 750 ≤ 800 gives sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // These are new options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The same base name always maps to the same cache file, so a later picture with that name
        // overwrites the earlier result.
        File dest = new File(context.getCacheDir(), "scaled_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(dest);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return "";
        }
        return dest.getAbsolutePath();
    }
}
