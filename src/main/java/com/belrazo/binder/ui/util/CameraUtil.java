/*
 * Starts camera, video and crop activities from an Activity or a support Fragment, gating camera
 * use on the CAMERA permission. When that permission is missing, the code only logs if the system
 * says a rationale should be shown, and otherwise requests CAMERA plus WRITE_EXTERNAL_STORAGE. In
 * both cases no capture starts, so the caller must call again after the grant arrives in its
 * permission callback. Results come back through onActivityResult with the caller's request code,
 * and photos are written to the file or URI passed as EXTRA_OUTPUT. Loading the class also makes
 * sure the public DCIM/Camera directory exists.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraUtil {
    private static final Logger logger = LoggerFactory.getLogger(CameraUtil.class);

    private CameraUtil() {

    }

    /**
     * Resolved once, at class load, from the public external storage DCIM directory.
     */
    public static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .toString();
    public static final String DIRECTORY = DCIM + "/Camera";

    static {
        // Make sure the camera directory exists.
        File dcim = new File(DIRECTORY);
        // Runs once per process, when the class is first used.
        if (!dcim.exists()) {
            dcim.mkdirs();
        }
    }

    public static void takePhoto(Activity source, int reqCode) {
        // The capture intent runs only when the permission is granted.
        if (AndroidUtils.isPermissionMissing(source, Manifest.permission.CAMERA)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    source, Manifest.permission.CAMERA)) {
                logger.info("Request <CAMERA> permission");
            } else {
                // No explanation needed, we can request the permission.
                if (AndroidUtils.isAndroidM()) {
                    source.requestPermissions(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION);
                }
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture app writes the full-size photo to this file instead of returning only a
            // small image in the result intent.
            File f = PageSourceHelper.createPhotoFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            source.startActivityForResult(intent, reqCode);
        }
    }

    public static void takePhoto(Fragment source, int reqCode) {
        File f = PageSourceHelper.createPhotoFile();
        // If no photo file can be created, nothing happens and no error is reported.
        if (f != null) {
            takePhoto(source, reqCode, Uri.fromFile(f));
        }
    }

    public static void takePhoto(Fragment source, int reqCode, Uri output) {
        // A null fragment or output URI is silently ignored.
        if (source != null && output != null) {
            if (AndroidUtils.isPermissionMissing(source.getActivity(), Manifest.permission.CAMERA)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        source.getActivity(), Manifest.permission.CAMERA)) {
                    logger.info("Request <CAMERA> permission");
                } else {
                    // No explanation needed, we can request the permission.
                    source.requestPermissions(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION);
                }
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                source.startActivityForResult(intent, reqCode);
            }
        }
    }

    public static void takeVideo(Activity source, int reqCode) {
        // Nothing happens when no installed app handles video capture.
        boolean isAvailable = CameraUtil.isIntentAvailable(source, MediaStore.ACTION_VIDEO_CAPTURE);
        if (isAvailable) {
            if (AndroidUtils.isPermissionMissing(source, Manifest.permission.CAMERA)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(source, Manifest.permission.CAMERA)) {
                    logger.info("Request <CAMERA> permission");
                } else {
                    // No explanation needed, we can request the permission.
                    if (AndroidUtils.isAndroidM()) {
                        // The grant arrives with this literal request code rather than the photo
                        // constant, so the caller's permission handler must check for it.
                        source.requestPermissions(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                106);
                    }
                }
            } else {
                // No EXTRA_OUTPUT is set, so the recording app chooses where the video goes and
                // reports its URI in the result.
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                source.startActivityForResult(takeVideoIntent, reqCode);
            }
        }
    }

    public static void takeVideo(Fragment source, int reqCode) {
        if (source != null) {
            // Availability is checked with the application context rather than the fragment's
            // activity; the permission checks below still use getActivity().
            boolean isAvailable = CameraUtil.isIntentAvailable(ApplicationDelegate.getContext(), MediaStore.ACTION_VIDEO_CAPTURE);
            if (isAvailable) {
                if (AndroidUtils.isPermissionMissing(source.getActivity(), Manifest.permission.CAMERA)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(source.getActivity(), Manifest.permission.CAMERA)) {
                        logger.info("Request <CAMERA> permission");
                    } else {
                        // No explanation needed, we can request the permission.
                        if (AndroidUtils.isAndroidM()) {
                            source.requestPermissions(new String[] {Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    106);
                        }
                    }
                } else {
                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    source.startActivityForResult(takeVideoIntent, reqCode);
                }
            }
        }
    }

    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches the action with the default category.
        return list.size() > 0;
    }

    public static void cropImage(Context ctx, Fragment fragment, String path) {
        cropImage(ctx, fragment, Uri.fromFile(new File(path)));
    }

    public static void cropImage(Context ctx, Fragment fragment, Uri image) {
        // Every crop writes to the same cache file, so a new crop replaces the previous result.
        Uri outputFile = Uri.fromFile(new File(ApplicationDelegate.getInstance().getApplication().getCacheDir(), "cropped"));
        // Forces a 1:1 crop and caps the output at 200x200; the result is delivered to the
        // fragment's onActivityResult.
        Crop.of(image, outputFile).asSquare().withMaxSize(200, 200).start(ctx, fragment);
    }
}
