/*
 * Static helpers that read image headers without decoding pixels, pick JPEG file locations in the
 * app cache or a public Pictures album, draw a dimming overlay with a centered mark onto a bitmap,
 * and write bitmaps to disk as JPEG or PNG. The scaling and thumbnail helpers resize a bitmap and
 * then hand it to one of two JPEG writers, so the resized copy is recycled only when it is a new
 * object and never when it is the caller's own bitmap. The writers report failure by returning
 * null and printing the stack trace rather than throwing. The timestamp-based names come from one
 * shared formatter.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import ar.com.hjg.pngj.PngReader;
import ar.com.hjg.pngj.PngjInputException;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtil {
    private static final Logger logger = LoggerFactory.getLogger(ImageUtil.class);

    /**
     * The pattern has second resolution, so two names generated within the same second are
     * identical and the later file overwrites the earlier one.
     */
    public static final SimpleDateFormat FILE_NAME_GENERATOR = new SimpleDateFormat(
            "yyyyMMdd_HHmmss");
    /**
     * Decides the root folder of the photo album; the default resolves it under the public
     * external Pictures directory.
     */
    private static AlbumDirProvider albumDirProvider = new PublicAlbumDirProvider();

    private ImageUtil() {
        // private constructor to prevent initialization
    }

    /**
     * Only PNGs are checked further, so any other type returns true, including an unreadable file
     * whose outMimeType stays null.
     */
    public static boolean isImageFormatValid(Uri uri) {
        boolean handlePNG = true;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outMimeType and the out sizes without allocating pixel
        // memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        logger.info("mime type:{}", options.outMimeType);
        if ("image/png".equals(options.outMimeType)) {
            try {
                // a PNG that PngReader cannot parse is treated as invalid
                PngReader pngread = new PngReader(new File(uri.getPath()));
                logger.debug("isImageFormatValid(), imgInfo={}", pngread);
                // Releases the file opened by the reader; only a successful open matters for the
                // result.
                pngread.close();
            } catch (PngjInputException in) {
                logger.error("isImageFormatValid()", in);
                handlePNG = false;
            }
        }
        return handlePNG;
    }

    public static File createTempImageFile() {
        String timeStamp = FILE_NAME_GENERATOR.format(new Date());
        return createTempImageFile(timeStamp);
    }

    /**
     * Only builds the path and does not create the file, for example "scan" gives a file named
     * scan.jpg in the app cache directory; a null or empty name throws.
     */
    public static File createTempImageFile(String baseName) {
        if (TextUtils.isEmpty(baseName)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }

        String imageFile = baseName + ".jpg";
        return new File(getCacheDirectory(), imageFile);
    }

    /**
     * The folder is null when external storage is not mounted or the album cannot be created, and
     * a null parent makes the File just the bare relative name.
     */
    public static File createPhotoFile() {
        String timeStamp = FILE_NAME_GENERATOR.format(new Date());
        String imageFile = "IMG_" + timeStamp + ".jpg";
        File folder = getAppPictureDir();
        return new File(folder, imageFile);
    }

    private static File getCacheDirectory() {
        return ApplicationDelegate.getInstance().getApplication().getCacheDir();
    }

    private static File getAppPictureDir() {
        File storageDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storageDir = albumDirProvider.getAlbumDir(getAlbumName());
            // mkdirs also returns false when the folder already exists, so exists() is what
            // separates an existing album from a real failure.
            if (storageDir != null && !storageDir.mkdirs()) {
                if (!storageDir.exists()) {
                    logger.debug("failed to create directory");
                    storageDir = null;
                }
            }
        }
        return storageDir;
    }

    private static String getAlbumName() {
        return "Belrazo";
    }

	/**
	 * An empty or null path gives (0, 0); a file that cannot be decoded gives the decoder's error
	 * sizes of -1.
	 */
	public static Pair<Integer, Integer> getImageSize(String imagePath) {
		Pair<Integer, Integer> size;
		if (TextUtils.isEmpty(imagePath)) {
			size = Pair.create(0, 0);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);

			size = Pair.create(options.outWidth, options.outHeight);
		}

		return size;
	}

    /**
     * Draws directly onto target, which is also the returned object, so target must be mutable and
     * is changed in place. The overlay is black at alpha 125 of 255, about half opacity, over the
     * whole image, then the mark is centered: a 1000x800 target with a 200x100 mark puts it at
     * (400, 350), and a mark larger than the target gets negative offsets and is clipped.
     */
    public static Bitmap createWatermark(Bitmap target, Bitmap mark) {
        if (target == null) {
            return null;
        }

        int w = target.getWidth();
        int h = target.getHeight();

        Bitmap result = target;

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(target, 0, 0, null);

        Paint pantColor = new Paint();
        pantColor.setColor(Color.BLACK);
        pantColor.setAlpha(125);

        canvas.drawRect(0, 0, w, h, pantColor);

        if (mark != null && !mark.isRecycled()) {
            int markWidth = mark.getWidth();
            int markHeight = mark.getHeight();
            int l = (w - markWidth) / 2;
            int t = (h - markHeight) / 2;
            canvas.drawBitmap(mark, l, t, null);
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return result;
    }

    /**
     * createScaledBitmap can hand back the same instance when the size already matches, so that
     * case uses the non-recycling writer to leave the caller's bitmap usable. Filtering is off, so
     * pixels are sampled rather than smoothed. Returns the saved path or null.
     */
    public static String createScaledBitmap(Bitmap original, File thumbFile, int width, int height, int quality) {
        Bitmap resized = Bitmap.createScaledBitmap(original, width, height, false);
        if (resized == original) {
            return saveAsJPEG(resized, thumbFile, quality);
        }
        return writeJpegAndRecycle(resized, thumbFile, quality);
    }

    /**
     * extractThumbnail center-crops to the target aspect ratio and scales to exactly width by
     * height; the identity check keeps the caller's bitmap from being recycled.
     */
    public static String createThumbnail(Bitmap original, File thumbFile, int width, int height, int quality) {
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(original, width, height);
        if (thumbnail == original) {
            return saveAsJPEG(thumbnail, thumbFile, quality);
        }
        return writeJpegAndRecycle(thumbnail, thumbFile, quality);
    }

    /**
     * The UUID name avoids the same-second collisions of timestamp names. A null or empty
     * targetFolder makes joinPath return null, so the method returns null without writing. The
     * returned path comes from joinPath, not from saveAsJPEG.
     */
    public static String createThumbnailImage(String targetFolder, Bitmap image) {
        if (image == null || image.isRecycled()) {
            return null;
        }

        String thumbFilePath;
        {
            UUID uuid = UUID.randomUUID();
            String thumbnailName = uuid + ".jpg";
            thumbFilePath = joinPath(targetFolder, thumbnailName);
            if (TextUtils.isEmpty(thumbFilePath)) {
                thumbFilePath = null;
            } else {
                int thumb_width = 320;
                int thumb_height = 280;
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(image, thumb_width, thumb_height);
                saveAsJPEG(thumbnail, new File(thumbFilePath), 85);
                ImageRecycler.recycle(thumbnail);
            }
        }

        return thumbFilePath;
    }

    /**
     * Decodes the whole image into memory, owns that bitmap and recycles it after the thumbnail is
     * written; returns null for an empty path or a file that does not decode.
     */
    public static String createThumbnailImage(String targetFolder, String imagePath) {
        String thumbFilePath = null;
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap newImage = BitmapFactory.decodeFile(imagePath);
            if (newImage != null) {
                thumbFilePath = createThumbnailImage(targetFolder, newImage);
                ImageRecycler.recycle(newImage);
            }
        }

        return thumbFilePath;
    }

    /**
     * Returns the computed path whatever the write result is; a null or empty directory makes
     * joinPath return null, and new File then throws NullPointerException.
     */
    public static String saveAsJPEG(Bitmap src, String directory, int quality) {
        String newFileName = FILE_NAME_GENERATOR.format(new Date()).concat(".jpg");
        String newFilePath = joinPath(directory, newFileName);

        saveAsJPEG(src, new File(newFilePath), quality);

        return newFilePath;
    }

    /**
     * Returns null when either part is null or empty; otherwise FilenameUtils.concat joins and
     * normalizes, for example "/data/pics" and "a.jpg" give "/data/pics/a.jpg", and it also
     * returns null when normalization fails.
     */
    private static String joinPath(String path, String filename) {
        String resultPath;
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(filename)) {
            resultPath = null;
        } else {
            resultPath = FilenameUtils.concat(path, filename);
        }

        return resultPath;
    }

    /**
     * A null or recycled bitmap or a null file returns null without touching the disk. The caller
     * keeps ownership of the bitmap, which is not recycled here.
     */
    public static String saveAsJPEG(Bitmap bitmap, File file, int quality) {
        String result = null;

        if (bitmap != null && !bitmap.isRecycled() && file != null) {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                boolean bRet = bitmap.compress(Bitmap.CompressFormat.JPEG,
                        quality, out);
                // Closing before checking the result makes a close failure skip the success path;
                // the second close in finally has no effect on a stream that is already closed.
                out.close();
                if (bRet) {
                    result = file.getAbsolutePath();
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
        return result;
    }

    /**
     * Keeps the album root lookup in one replaceable place so getAppPictureDir does not depend on
     * a fixed storage location.
     */
    private static abstract class AlbumDirProvider {
        public abstract File getAlbumDir(String albumName);

    }

    private static class PublicAlbumDirProvider extends AlbumDirProvider {

        @Override
        public File getAlbumDir(String albumName) {
            // For example the album name "Belrazo" resolves to a Belrazo folder inside the public
            // Pictures directory; the folder is not created here.
            return new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), albumName);
        }
    }

    /**
     * Only outWidth, outHeight and outMimeType are meaningful on return, since no bitmap is
     * decoded.
     */
    public static BitmapFactory.Options getBitmapOptions(String file_path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file_path, options);
        return options;
    }

    /**
     * Same write steps as saveAsJPEG, but the bitmap is recycled in finally whether compress
     * succeeds, fails or throws, so callers must not use it afterwards. When the guard fails, for
     * example with a null file, nothing is recycled.
     */
    private static String writeJpegAndRecycle(Bitmap bitmap, File file, int quality) {
        String result = null;

        if (bitmap != null && !bitmap.isRecycled() && file != null) {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                boolean bRet = bitmap.compress(Bitmap.CompressFormat.JPEG,
                        quality, out);
                out.close();
                if (bRet) {
                    result = file.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                bitmap.recycle();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * PNG is lossless, so the compressor ignores quality; the argument only keeps the signature
     * matching the JPEG writers.
     */
    public static String saveAsPNG(Bitmap bitmap, File file, int quality) {
        String result = null;

        if (bitmap != null && !bitmap.isRecycled() && file != null) {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                boolean bRet = bitmap.compress(Bitmap.CompressFormat.PNG,
                        quality, out);
                out.close();
                if (bRet) {
                    result = file.getAbsolutePath();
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
        return result;
    }
}
