/*
 * Launches pickers for photos and videos, saves bitmaps and video files into app-named Pictures
 * and Movies folders, and resolves content Uris to file paths. The pick helpers start an activity
 * for result with the caller's request code, so results return to that Activity or Fragment; the
 * fragment video helper may request storage permission instead. The save helpers take their folder
 * paths from getPicturesFolderPath and getMoviesFolderPath, then ask the media scanner to index
 * the new file. exist() relies on the same folder and the ".jpg" suffix that saveToAlbum writes.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalleryUtil {
    private static Logger logger = LoggerFactory
            .getLogger(GalleryUtil.class);

    /**
     * ACTION_PICK with any image type lets the user choose one image, and the result arrives in
     * the activity's onActivityResult under requestCode.
     */
    public static void pickPhoto(Activity source, int requestCode) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        source.startActivityForResult(i, requestCode);
    }

    public static void pickPhoto(Fragment fragment, int requestCode) {
        if (fragment != null) {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            fragment.startActivityForResult(i, requestCode);
        }
    }

    /**
     * Multi-select goes through ChoosePhotosActivityIntentWrapper, which is started with the given
     * request code.
     */
    public static void pickPhotos(Activity source, int requestCode) {
        ChoosePhotosActivityIntentWrapper wrapper = new ChoosePhotosActivityIntentWrapper(
                source);
        wrapper.startActivityForResult(source, requestCode);
    }

    public static void pickPhotos(Context context, Fragment fragment,
                                  int requestCode) {
        if (fragment != null) {
            ChoosePhotosActivityIntentWrapper wrapper = new ChoosePhotosActivityIntentWrapper(
                    context);
            wrapper.startActivityForResult(fragment, requestCode);
        }
    }

    /**
     * This Activity version opens the picker without checking storage permission; EXTRA_LOCAL_ONLY
     * asks for items already on the device.
     */
    public static void pickVideos(Activity source, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("video/*");
        source.startActivityForResult(intent, requestCode);
    }

    public static void pickVideos(Fragment fragment, int requestCode) {
        if (fragment != null) {

            // When the read permission is missing it is requested instead of
            // opening the picker; the picker opens only in the other branch.
            if (AndroidUtils.isPermissionMissing(fragment.getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // The permission is requested whether or not a rationale should be shown.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        fragment.getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Storage permission has not been granted yet. Request it directly.
                    fragment.requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            115);
                } else {
                    // Both branches use request code 115, so the answer arrives in the fragment's
                    // onRequestPermissionsResult under 115 rather than under requestCode.
                    fragment.requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            115);
                }

            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.setType("video/*");
                fragment.startActivityForResult(intent, requestCode);
            }
        }
    }

    private static String getPicturesFolderPath(Context context) {
        File app_folder = null;
        // With no external files directory, the folder falls back to Pictures inside internal app
        // storage; otherwise the shared public Pictures folder is used, so the two cases store
        // files in different places.
        if (context.getExternalFilesDir(null) == null) {
            app_folder = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        } else {
            app_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        // All saved images share a "Belrazo" subfolder, whose name exist() and saveToAlbum() both
        // rely on.
        File f = new File(app_folder, "Belrazo");
        return f.getAbsolutePath();
    }

    private static String getMoviesFolderPath(Context context) {
        File app_folder = null;
        if (context.getExternalFilesDir(null) == null) {
            app_folder = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        } else {
            app_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        }
        // Uses the same fallback as the pictures folder, with the Movies directory and the same
        // subfolder name.
        File f = new File(app_folder, "Belrazo");
        return f.getAbsolutePath();
    }

    public static boolean exist(String filename) {
        boolean isExist = false;
        if (TextUtils.isEmpty(filename)) {
            return isExist;
        }
        // Only the ".jpg" name is checked, matching saveToAlbum's naming; a filename of "receipt"
        // checks receipt.jpg.
        File file = new File(getPicturesFolderPath(ApplicationDelegate.getInstance().getApplication()), filename + ".jpg");
        isExist = file.exists();

        return isExist;
    }

    /**
     * Save image to album
     *
     * @param context   activity
     * @param bitmap    image
     * @param file_name save file name
     */
    public static void saveToAlbum(Context context, Bitmap bitmap, String file_name) {
        if (bitmap == null || TextUtils.isEmpty(file_name)) {
            return;
        }

        File album = new File(getPicturesFolderPath(context));
        if (!album.exists()) {
            // mkdir creates only the last folder, so the parent Pictures directory must already
            // exist.
            album.mkdir();
        }

        File file = new File(getPicturesFolderPath(context), file_name + ".jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // Writes JPEG at quality 100, and the bitmap is then recycled, so callers must not
            // draw or reuse it after a successful save.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            ImageRecycler.recycle(bitmap);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Scanning happens after the stream is closed, so the scanner sees the finished file.
        scanFileInAlbum(context, file.getAbsolutePath());

    }

    private static void scanFileInAlbum(Context context, String file_path) {
        final String[] paths = new String[]{file_path};
        final String[] mimeTypes = new String[]{"image/jpeg", "video/*"};
        // The listener only logs the completed path, and saveToAlbum returns without waiting for
        // it.
        MediaScannerConnection.scanFile(context, paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                logger.debug("onScanCompleted path=" + path);
            }
        });
    }

    public static void saveVideoToAlbum(Context context, String file_path) {
        if (file_path == null) {
            return;
        }

        File src_file = new File(file_path);

        File pic = new File(getMoviesFolderPath(context));

        if (!pic.exists()) {
            pic.mkdir();
        }
        // The source name gets ".mp4" appended even when it already has an extension: "clip"
        // becomes clip.mp4 and "clip.mov" becomes clip.mov.mp4.
        File dest_file = new File(pic.getAbsolutePath(), src_file.getName() + ".mp4");
        try {
            FileUtils.copyFile(src_file, dest_file);
        } catch (IOException e) {

            e.printStackTrace();
        }
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the system scanner to index the copy so gallery apps
        // list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest_file)));

    }

    public static String getFilePathFromContent(Context context, Uri uri) {
        String sourceFile = null;
        if (uri != null) {
            // Reads the MediaStore DATA column, which holds a file path for media content Uris; a
            // null uri or a null cursor returns null, and a null cursor is also logged.
            String[] filepathCol = {MediaStore.MediaColumns.DATA};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor filepathCursor = contentResolver.query(uri,
                    filepathCol, null, null, null);
            logger.debug("file path=" + uri.toString());
            if (filepathCursor == null) {
                logger.error("Cursor is null at file path "
                        + uri);
            } else {
                // An empty cursor or a missing data column leaves the result null.
                if (filepathCursor.moveToFirst()) {
                    int pathIndex = filepathCursor
                            .getColumnIndex(filepathCol[0]);
                    if (pathIndex >= 0) {
                        sourceFile = filepathCursor.getString(pathIndex);
                    }
                }
                filepathCursor.close();
            }
        }
        return sourceFile;
    }

    private GalleryUtil() {
    }
}
