/*
 * Opens media URLs in an outside viewer on Android. Both video paths first try an in-app player
 * action limited to the app's own package. When nothing matches, they build an ACTION_VIEW intent
 * with a MIME type and hand it to showChooserForIntent, while audio goes straight to the chooser.
 * The chooser helper lists the matching activities, drops packages under the app's own prefix,
 * pins one cloned intent to each remaining package and starts a chooser. Each public method
 * returns true only when it has started an activity.
 */
package com.belrazo.binder.model.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CoreDeviceUtil {

    private CoreDeviceUtil() {
    }

    /**
     * Returns false when the intent is null, when no activity matches, or when every match is
     * filtered out; otherwise it starts a chooser and returns true. Example: matches A, B and one
     * of the app's own give targets [A, B]; A becomes the chooser's target and B is passed as an
     * initial intent.
     */
    private static boolean showChooserForIntent(Context context, Intent intent) {

        if (intent == null) {
            return false;
        }

        List<Intent> targetedShareIntents = new ArrayList<>();



        // Flags 0 does not require CATEGORY_DEFAULT, unlike canResolveIntent, so activities
        // without that category are listed too.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);

        if (resInfo == null || resInfo.isEmpty()) {
            return false;
        }

        for (ResolveInfo resolveInfo : resInfo) {
            // Each target gets its own clone because calling setPackage on the shared intent would
            // pin every entry to the last package.
            Intent targetedShareIntent = (Intent) intent.clone();
            // Packages whose name contains "com.belrazo" are left out, so the chooser never offers
            // this app's own activities. Entries with an empty package name are skipped because
            // setPackage would have nothing to pin to.
            if (TextUtils.isEmpty(resolveInfo.activityInfo.packageName) || resolveInfo.activityInfo.packageName.contains("com.belrazo")) {
                continue;

            }
            targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
            targetedShareIntents.add(targetedShareIntent);
        }

        if (targetedShareIntents.isEmpty()) {
            return false;
        }

        // remove(0) takes the first target out of the list, so it is not repeated among the
        // initial intents passed below.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), null);
        // NEW_TASK lets the chooser start from a Context that is not an Activity.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

        context.startActivity(chooserIntent);
        return true;
    }

    public static boolean playVideo(Context context, String videoUrl, String fileName) {
        if (TextUtils.isEmpty(videoUrl)) {
            return false;
        }
        Uri uri = Uri.parse(videoUrl);
        Intent intent = new Intent("com.belrazo.binder.player.action.VIEW");
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        boolean canResolve = canResolveIntent(context, intent);
        if (canResolve) {
            context.startActivity(intent);
            return true;
        } else {
            //hard code for chooser to open mov format video
            Intent chooseVideo = new Intent(Intent.ACTION_VIEW);

            if (fileName.toLowerCase().endsWith(".mov"))
                chooseVideo.setDataAndType(uri, "video/quicktime");
            else
                chooseVideo.setDataAndType(uri, "video/*");

            chooseVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return showChooserForIntent(context, chooseVideo);
        }
    }

    /**
     * True when at least one activity whose filter has CATEGORY_DEFAULT matches, which is what
     * startActivity needs to launch videoIntent.
     */
    private static boolean canResolveIntent(Context context, Intent videoIntent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resInfo.size() > 0;
    }


    public static boolean playVideo(Context context, String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return false;
        }

        Uri uri = Uri.parse(videoUrl);
        Intent intent = new Intent("com.belrazo.binder.player.action.VIEW");
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        boolean canResolve = canResolveIntent(context, intent);
        if (canResolve) {
            context.startActivity(intent);
            return true;
        } else {
            //hard code for chooser to open mov format video
            Intent chooseVideo = new Intent(Intent.ACTION_VIEW);

            if (videoUrl.toLowerCase().endsWith(".mov"))
                chooseVideo.setDataAndType(uri, "video/quicktime");
            else
                chooseVideo.setDataAndType(uri, "video/*");
            chooseVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return showChooserForIntent(context, chooseVideo);
        }
    }

    public static boolean playAudio(Context context, String audioUrl) {
        if (TextUtils.isEmpty(audioUrl)) {
            return false;
        }

        Uri uri = Uri.parse(audioUrl);
        Intent chooseAudio = new Intent(Intent.ACTION_VIEW);
        chooseAudio.setDataAndType(uri, "audio/*");
        chooseAudio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showChooserForIntent(context, chooseAudio);
    }
}
