/*
 * Reads the EXIF orientation of a local image file and uses it to rotate decoded bitmaps upright.
 * The static factory fills an instance once from the Uri's path. The getters and
 * getOrientationAdjustedBitmap then use the stored tag value and its degree equivalent.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

public class ExifBitmapUtils {

    public static ExifBitmapUtils createExifBitmapAdjusterFromUri(Uri uri) {
        ExifBitmapUtils exifUtil = new ExifBitmapUtils();

        // The Uri's path is opened as a file, so this suits file Uris; on IOException the fields
        // keep their default 0, which equals ORIENTATION_UNDEFINED and leaves bitmaps unrotated.
        try {
            exifUtil.exifInterface = new ExifInterface(uri.getPath());
            int orientation = exifUtil.exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            exifUtil.orientation = orientation;
            exifUtil.rotationDegrees = rotationToDegrees(orientation);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return exifUtil;
    }

    private ExifInterface exifInterface;
    private int orientation;
    private int rotationDegrees;

    public ExifBitmapUtils() {
    }

    private static int rotationToDegrees(final int rotation) {
        int rotationDegrees = 0;

        // Only the three pure rotations map to degrees; normal, flipped and transposed
        // orientations all give 0.
        switch (rotation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationDegrees = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationDegrees = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationDegrees = 270;
                break;

        }

        return rotationDegrees;
    }


    public ExifInterface getExifInterface() {
        return exifInterface;
    }

    public Bitmap getOrientationAdjustedBitmap(Bitmap bitmap) {
        Bitmap adjustedBitmap = bitmap;

        if(bitmap != null) {
            Matrix matrix = new Matrix();

            // Any defined orientation, including normal, produces a new filtered bitmap through
            // the rotation matrix; the input bitmap is not recycled here.
            if(orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                matrix.preRotate(rotationDegrees);
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }
        }

        return adjustedBitmap;
    }

    /**
     * Returns the raw EXIF tag value, not degrees.
     */
    public int getRotation() {
        return orientation;
    }

    public int getRotationInDegrees() {
        return rotationDegrees;
    }


}
