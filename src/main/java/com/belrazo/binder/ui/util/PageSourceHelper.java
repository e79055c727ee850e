/*
 * Creates files for camera photos and temporary JPEGs, and turns results from page source screens
 * into background work. onActivityResult drops non-OK results, then picks a handler by request
 * code. Each handler builds a MSG_PROCESS_BITMAP message with an ImageProcessor action in arg1, an
 * info object in obj and, for most, the result intent in a bundle under "data". dispatchMessage
 * then runs it on a new ImageProcessor whose completion hands the message to the caller's
 * callback. The static currentPhotoPath is shared state: createPhotoFile sets it before the camera
 * runs, and the take-photo result reads it and then clears it.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the results of page source activities (photos, clips, videos, pictures,
 * image imports, locations) into messages processed in the background.
 */
public class PageSourceHelper {
    private static Logger logger = LoggerFactory.getLogger(PageSourceHelper.class);

    /**
     * Absolute path of the last camera photo file; null when no album folder could be made and
     * after a take-photo result is handled.
     */
    private static String currentPhotoPath;
    /**
     * Names follow yyyyMMdd_HHmmss, so they change once per second; two calls within the same
     * second give the same name and so the same file.
     */
    public static final SimpleDateFormat FILE_NAME_GENERATOR = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Supplies the album folder; the default one places it under the public Pictures directory.
     */
    private static AlbumDirProvider albumDirProvider = new DefaultAlbumDirProvider();


    public static String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public static void setCurrentPhotoPath(String currentPhotoPath) {
        PageSourceHelper.currentPhotoPath = currentPhotoPath;
    }

    private PageSourceHelper(){}

    /**
     * The public album provider
     */
    private abstract static class AlbumDirProvider {

        /**
         * Returns the folder for the named album; it does not create it.
         */
        public abstract File getAlbumDir(String albumName);
    }

    private static class DefaultAlbumDirProvider extends AlbumDirProvider {
        @Override
        public File getAlbumDir(String albumName) {
            // Builds the File only; creation happens in getPhotoStorageDir.
            return new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), albumName);
        }
    }

    /**
     * Returns the album folder, creating it if needed, or null when external storage is not
     * mounted or the folder can't be made.
     */
    private static File getPhotoStorageDir() {
        File photoDir = null;
        String storageStatus = Environment.getExternalStorageState();
        // Get the directory for the user's public pictures directory.
        if (Environment.MEDIA_MOUNTED.equals(storageStatus)) {
            photoDir = albumDirProvider.getAlbumDir(getAlbumName());
            if (photoDir != null) {
                // mkdirs also returns false when the folder already exists, so only a false result
                // with no folder on disk counts as failure.
                if (!photoDir.mkdirs()) {
                    //make sure we have created the folder.
                    if (!photoDir.exists()) {
                        logger.debug("failed to create directory");
                        photoDir = null;
                    }
                }
            }
        }
        return photoDir;
    }

    /**
     * Uses the current time as the base name, so the result is the cache folder plus a name of the
     * form yyyyMMdd_HHmmss.jpg.
     */
    public static File createTempImageFile() {
        String timeStamp = FILE_NAME_GENERATOR.format(new Date());
        return createTempImageFile(timeStamp);
    }

    /**
     * The extension name is .jpg
     */
    public static File createTempImageFile(String baseName) {
        // TextUtils.isEmpty checks only for null and zero length, so a base name of spaces passes
        // and becomes a file named with those spaces before .jpg.
        if(TextUtils.isEmpty(baseName)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }
        String fileName = baseName + ".jpg";
        // Returns a path in the app cache folder; the file itself is not created here.
        return new File(getTempFolder(), fileName);
    }

    public static File getTempFolder() {
        return ApplicationDelegate.getContext().getCacheDir();
    }

    /**
     * Fixed folder name for the public album.
     */
    private static String getAlbumName(){
        return "Belrazo";
    }

    /**
     * 1. Create jpg image file
     * 2. Store the current path in member variable.
     * 3. Will be used to generate a new jpg bitmap page at onActivityResult().
     *
     * @return - the created image file.
     */
    public static File createPhotoFile() {
        // Create an image file name
        String timeStamp = FILE_NAME_GENERATOR.format(new Date());
        // Camera photos get an IMG_ prefix, unlike temp files from createTempImageFile.
        String fileName = "IMG_" + timeStamp + ".jpg";
        File photoDir = getPhotoStorageDir();
        // Without an album folder there is no usable location for the photo.
        if (photoDir == null) {
            // Clearing the path makes a later take-photo result stop early instead of using an
            // older file.
            currentPhotoPath = null;
            return null;
        }
        File f = new File(photoDir, fileName);

        // Only the path is stored; the file itself is not created here.
        currentPhotoPath = f.getAbsolutePath();
        return f;
    }

    /**
     * The data passed to the target activity will be processed
     * in the background.
     *
     * @param context
     * @param callback
     * @param requestCode
     * @param resultCode
     * @param data - the data passed via onActivityResult
     */
    public static void onActivityResult(Context context, PageSourceCallback callback,
                                        int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before any handler runs, so the callback is not
        // called.
        if (resultCode != Activity.RESULT_OK) return;
        // request codes of the page source activities
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_PICK_PHOTO: {
                handleImageImport(context, data, callback);
            }
            break;
            case AppDefs.REQUEST_CODE_TAKE_PHOTO: {
                handleTakePhoto(context, data, callback);
                // The handler has already copied the path into the message's BitmapInfo, so
                // clearing the shared field here leaves the queued work unaffected and leaves no
                // path for the next result.
                setCurrentPhotoPath(null);
            }
            break;
            case AppDefs.REQUEST_CODE_PICK_VIDEOS: {
                handleClip(context, data, callback);
            }
            break;
            case AppDefs.REQUEST_CODE_TAKE_VIDEO: {
                handleTakeVideo(context, data, callback);
            }
            break;
            case AppDefs.REQUEST_CODE_PICK_PHOTOS: {
                handleChoosePhotos(context, data, callback);
            }
            break;
            case AppDefs.REQUEST_CODE_INSERT_PICTURE: {
                handleInsertPicture(context, data, callback);
            }
            break;
            case AppDefs.REQUEST_CODE_LOCATION: {
                onGeoLocationRequest(context, data, callback);
            }
            break;
            // Other request codes are ignored.
            default:
                break;
        }
    }

    private static void handleImageImport(Context context, Intent data, PageSourceCallback callback) {
        // The picked-photo intent itself goes in the bundle; the BitmapInfo starts empty.
        ImageProcessor.BitmapInfo bitmapInfo = new ImageProcessor.BitmapInfo();
        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = ImageProcessor.ACTION_PICK_PHOTO;
        msg.obj = bitmapInfo;

        Bundle arg = new Bundle();
        arg.putParcelable("data", data);
        msg.setData(arg);
        dispatchMessage(context, msg, callback);
    }

    private static void handleTakePhoto(Context context, Intent data, PageSourceCallback callback) {
        logger.debug("onTakePhotoRequest()");
        // With no stored path, as when createPhotoFile found no album folder, nothing is
        // dispatched and the callback is not called.
        if (TextUtils.isEmpty(currentPhotoPath)) {
            logger.error("onTakePhotoRequest() - filepath is empty");
            return;
        }

        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = ImageProcessor.ACTION_TAKE_PHOTO;
        ImageProcessor.BitmapInfo bitmapInfo = new ImageProcessor.BitmapInfo();
        // The photo is located by the stored path rather than by the result intent, which this
        // handler does not use.
        bitmapInfo.originalPath = currentPhotoPath;
        msg.obj = bitmapInfo;
        dispatchMessage(context, msg, callback);
    }

    private static void handleClip(Context context, Intent data, PageSourceCallback callback) {
        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = ImageProcessor.ACTION_PICK_VIDEO;
        // Video clips carry a BelrazoClipInfo instead of a BitmapInfo; the picker intent goes in
        // the bundle.
        ImageProcessor.BelrazoClipInfo bitmapInfo = new ImageProcessor.BelrazoClipInfo();
        msg.obj = bitmapInfo;

        Bundle arg = new Bundle();
        arg.putParcelable("data", data);
        msg.setData(arg);
        dispatchMessage(context, msg, callback);
    }

    private static void handleTakeVideo(Context context, Intent data, PageSourceCallback callback) {
        // A null intent, or an intent without a Uri, stops here without a callback.
        if (data == null) return;
        Uri uri = data.getData();
        if (uri == null) {
            logger.error("onTakeVideoRequest(), it does not work well on some devices.");
            return;
        }

        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = ImageProcessor.ACTION_TAKE_VIDEO;
        ImageProcessor.BelrazoClipInfo bitmapInfo = new ImageProcessor.BelrazoClipInfo();
        msg.obj = bitmapInfo;

        Bundle arg = new Bundle();
        arg.putParcelable("data", data);

        msg.setData(arg);
        dispatchMessage(context, msg, callback);
    }

    /**
     * Process all picked files altogether.
     * @param data - the data passed via onActivityResult
     */
    private static void handleChoosePhotos(Context context, Intent data, PageSourceCallback callback) {
        // Reads the chosen asset paths from the result intent through the wrapper.
        ChoosePhotosActivityIntentWrapper dataWrapper = new ChoosePhotosActivityIntentWrapper(data);
        List<String> selectedPhotos = new ArrayList<String>();
        for (String asset : dataWrapper.getAssetPathList()) {
            selectedPhotos.add(asset);
        }

        List<Intent> list = new ArrayList<Intent>();
        // Each path becomes its own Intent with the path parsed as its data Uri, giving one Intent
        // per photo in the same form a single pick result has.
        for(String path : selectedPhotos) {
            Uri uri = Uri.parse(path);
            Intent intent = new Intent();
            intent.setData(uri);
            list.add(intent);
        }

        // Unlike the other handlers, obj stays null; the Intent list and the original-size flag
        // travel only in the bundle.
        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = ImageProcessor.ACTION_PICK_PHOTOS;

        Bundle arg = new Bundle();
        arg.putSerializable("data", (Serializable) list);
        arg.putBoolean("original_size", dataWrapper.isOriginalSize());
        msg.setData(arg);
        dispatchMessage(context, msg, callback);
    }

    private static void handleInsertPicture(Context context, Intent data, PageSourceCallback callback) {
        // Needs both an intent and its data Uri; otherwise nothing is dispatched.
        if (data == null) return;
        Uri uri = data.getData();
        if (uri == null) {
            logger.error("onInsertPictureRequest(), it does not work well on some devices.");
            return;
        }

        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = ImageProcessor.ACTION_INSERT_PICTURE;
        ImageProcessor.BitmapInfo bitmapInfo = new ImageProcessor.BitmapInfo();
        msg.obj = bitmapInfo;

        Bundle arg = new Bundle();
        arg.putParcelable("data", data);
        msg.setData(arg);
        dispatchMessage(context, msg, callback);
	}
	
	/**
	 * Public, unlike the other handlers; it checks only for a null intent and passes the intent on
	 * without looking for a Uri.
	 */
	public static void onGeoLocationRequest(Context context, Intent data, PageSourceCallback callback) {
        if (data == null) return;

        Message msg = Message.obtain(null, AppDefs.MSG_PROCESS_BITMAP);
        msg.arg1 = ImageProcessor.ACTION_GEO_LOCATION;
        ImageProcessor.BitmapInfo bitmapInfo = new ImageProcessor.BitmapInfo();
        msg.obj = bitmapInfo;

        Bundle arg = new Bundle();
        arg.putParcelable("data", data);
        msg.setData(arg);
        dispatchMessage(context, msg, callback);
	}
	
    private static void dispatchMessage(Context context, Message msg, PageSourceCallback callback) {
        // A new processor is made per message; its onPostExecute hands the result message to the
        // callback, and a null callback drops it.
        ImageProcessor processor = new ImageProcessor(context) {
            @Override
            protected void onPostExecute(Message msg) {
                deliverResult(msg);
            }

            protected void deliverResult(Message msg) {
                if (callback != null) {
                    callback.onPostExecute(msg);
                }
            }
        };
        processor.execute(msg);
    }

	/**
	 * Receives the message once ImageProcessor has finished with it.
	 */
	public interface PageSourceCallback {
		void onPostExecute(Message msg);
	}
}
