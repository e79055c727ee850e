/*
 * Scales, compresses and decodes bitmaps for the UI layer. Thumbnails and avatars are made by
 * first building a resized copy, which keeps the aspect ratio for thumbnails and is a fixed size
 * for avatars. That copy goes to saveImage, which writes JPEG to a file and returns the absolute
 * path, or null if the bitmap is missing or recycled, the file can't be written, or compression
 * fails. The resized copy is recycled after saving, and the caller's bitmap is kept unless option
 * 2 is passed. The decode helpers read files back, either only their bounds to test size or full
 * pixels with purgeable options.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class BitmapHelper {
    public static String createThumbnailImage(Bitmap originalImg) {
        // Uses a new temp file from ImageUtil and option 0, so the caller's bitmap is never
        // recycled on this path.
        return createThumbnailImage(originalImg, 0, ImageUtil.createTempImageFile());
    }

    public static String createThumbnailImage(Bitmap originalImg, int options, File savedFile) {
        if (originalImg == null || originalImg.isRecycled()) {
            return null;
        }
        String imagePath = null;
        // Fits the image inside 380x336 while keeping its aspect ratio; scaleBitmap picks one
        // scale factor for both axes.
        Bitmap scaledBmp = scaleBitmap(originalImg, 380, 336);
        imagePath = saveImage(scaledBmp, true, Bitmap.CompressFormat.JPEG, savedFile);
        // The scaled copy is freed once written; the identity check keeps the caller's bitmap
        // alive should the scaler hand back the same object.
        if (scaledBmp != null && scaledBmp != originalImg && !scaledBmp.isRecycled()) {
            scaledBmp.recycle();
        }
        // if need recycle original image
        if (options == 2 && !originalImg.isRecycled()) {
            originalImg.recycle();
        }

        return imagePath;
    }

    public static String createAvatar(Bitmap originalImg, int width, int height) {
        // Stretches to exactly width x height without filtering, so a non-square source is
        // distorted rather than cropped; the 1x, 2x and 4x variants below differ only in edge
        // length.
        Bitmap scaled_bitmap = Bitmap.createScaledBitmap(originalImg, width, height, false);
        // Saved as a thumbnail, which means JPEG at quality 90 into a fresh temp file.
        String avatarFileName = saveImage(scaled_bitmap, true);
        if (scaled_bitmap != null && !scaled_bitmap.isRecycled() && scaled_bitmap != originalImg) {
            scaled_bitmap.recycle();
        }
        return avatarFileName;
    }

    public static String create1xAvatar(Bitmap originalImg) {
        return createAvatar(originalImg, 50, 50);
    }

    public static String create2xAvatar(Bitmap originalImg) {
        return createAvatar(originalImg, 100, 100);
    }

    public static String create4xAvatar(Bitmap originalImg) {
        return createAvatar(originalImg, 200, 200);
    }

    public static String saveImage(Bitmap originalImg, boolean bThumbnail) {
        return saveImage(originalImg, bThumbnail, Bitmap.CompressFormat.JPEG, ImageUtil.createTempImageFile());
    }

    public static String saveImage(Bitmap originalImg, boolean bThumbnail, Bitmap.CompressFormat fmt, File savedFile) {
        String imagePath = null;
        if (originalImg != null && !originalImg.isRecycled() && savedFile != null) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(savedFile);
                // The quality value only matters for lossy formats such as JPEG and WEBP.
                int compressRate = bThumbnail ? 90 : 85;//默认是85%
                boolean bOK = originalImg.compress(fmt, compressRate, out);
                out.close();
                // A false return from compress leaves imagePath null even though the file was
                // created, so callers see null on any failure.
                if (bOK) {
                    imagePath = savedFile.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imagePath;
    }

    public static String saveImage(Bitmap bmp, File f) {
        return saveImage(bmp, f, Bitmap.CompressFormat.JPEG);
    }

    public static String saveImage(Bitmap bmp, File f, Bitmap.CompressFormat format) {
        String imagePath = null;
        if (bmp != null && !bmp.isRecycled() && f != null) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(f);
                // Unlike the thumbnail overload, this one always writes at quality 100.
                boolean bOK = bmp.compress(format, 100, out);
                out.close();
                if (bOK) {
                    imagePath = f.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imagePath;
    }

    public static boolean isExceedImageRequiredSize(String imagePath, int reqWidth, int reqHeight) {
        if (!TextUtils.isEmpty(imagePath)) {
            Options bmOptions = new Options();
            // Only the header is parsed: no pixel memory is allocated, and outWidth and outHeight
            // receive the stored dimensions.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);
            // True when either side exceeds its limit, for example 400x300 against 380x336 is true
            // because of the width alone; an empty or null path returns false.
            if (bmOptions.outWidth > reqWidth || bmOptions.outHeight > reqHeight) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap decodeFile(String filePath) {
        Bitmap bmResult = null;
        Options bmOptions = new Options();
        // Purgeable pixel memory may be reclaimed by the system under pressure and decoded again
        // when needed.
        bmOptions.inPurgeable = true;

        try {
            // The native-alloc flag is set through reflection, so the code still runs where the
            // field does not exist; any reflection failure is printed and decoding goes on without
            // it.
            Field f = Options.class.getField("inNativeAlloc");
            f.setBoolean(bmOptions, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // A null path returns null without calling BitmapFactory.
        if (filePath != null) {
            bmResult = BitmapFactory.decodeFile(filePath, bmOptions);
        }

        return bmResult;
    }

    public static Bitmap decodeFile(String filePath, Options outBmOptions) {
        Bitmap bmResult = null;

        // Changes the caller's options object, which also receives the decoded outWidth, outHeight
        // and related fields.
        outBmOptions.inPurgeable = true;

        if (filePath != null) {
            try {
                // Any decode exception is swallowed, so a failure and an undecodable file both
                // yield null.
                bmResult = BitmapFactory.decodeFile(filePath, outBmOptions);
            } catch (Exception e) {
            }
        }

        return bmResult;
    }

    private static Bitmap scaleBitmap(Bitmap srcBitmap, int width, int height) {
        if (null == srcBitmap) {
            return null;
        }

        float scale = 0, scaleR = 0, scaleC = 0;
        // Example: a 760x1008 source gives scaleR 0.5 and scaleC about 0.333, the smaller wins,
        // and the result is about 253x336; a 190x168 source gives 2.0 for both and is enlarged to
        // 380x336.
        scaleR = (float) width / srcBitmap.getWidth();
        scaleC = (float) height / srcBitmap.getHeight();

        if (scaleR < scaleC) { // 缩放比例取最小的
            scale = scaleR;// 宽度缩放的尺寸小，高度就能全部显示出来
        } else {
            scale = scaleC;// 高度缩放的尺寸小，宽度就能全部显示出来
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Scales the whole source with filtering (last argument true) into a new bitmap.
        return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
    }
}
