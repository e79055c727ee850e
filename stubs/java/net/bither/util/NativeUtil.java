package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for bither's NativeUtil (its libjpeg JNI library is not served): compresses a picture
 * into a JPEG with Android's Bitmap compression instead. A picture larger than 1280 px on its
 * longer side is first scaled down by halves.
 */
public final class NativeUtil {
    private static final int MAX_SIDE = 1280;

    private NativeUtil() {
    }

    /** Writes srcPath as a JPEG of the quality to dir/fileName; the path written, or null when it can't be read or written. */
    public static String autoCompressBitmap(String srcPath, String fileName, File dir, int quality) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        dir.mkdirs();
        File out = new File(dir, fileName);
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
