package com.belrazo.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.belrazo.binder.ui.notification.MXRemoteNotificationActivity;

/**
 * Prepares the SDK's push notices (the broadcasts of the remote notification service, marked by
 * the "belrazo" extra) for the host app to show.
 */
public class MXNotificationManager {
    /**
     * Extras this class adds to the push intent for the host app to read.
     */
    public static final String MESSAGE_TITLE_TEXT = "com_belrazo_sdk_message_title";
    public static final String MESSAGE_ALERT_SOUND = "com_belrazo_sdk_alert_sound";
    public static final String MESSAGE_SHOW_NOTIFICATION = "com_belrazo_sdk_show_notification";

    /**
     * True for an SDK notice; it then carries its title (the chat's name, else the app's) and
     * whether to show it (not for the chat that is open now).
     */
    public static boolean preProcessMXNotification(Context context, Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Without the "belrazo" marker, the intent is not an SDK notice and is left untouched.
        if (extras == null || !extras.containsKey("belrazo")) {
            return false;
        }
        String title = extras.getString("arg3");
        // A missing or empty chat name falls back to the app's label.
        if (title == null || title.isEmpty()) {
            ApplicationInfo info = context.getApplicationInfo();
            title = String.valueOf(context.getPackageManager().getApplicationLabel(info));
        }
        intent.putExtra(MESSAGE_TITLE_TEXT, title);
        intent.putExtra(MESSAGE_ALERT_SOUND, extras.getString("sound"));
        String opened = com.belrazo.binder.ui.app.ApplicationDelegate.getInstance().getOpenedBinder() == null ? null
                : com.belrazo.binder.ui.app.ApplicationDelegate.getInstance().getOpenedBinder().getBinderId();
        // Shown unless the notice's board_id is the binder open now. With no binder open, it is
        // always shown.
        intent.putExtra(MESSAGE_SHOW_NOTIFICATION, opened == null || !opened.equals(extras.getString("board_id")));
        return true;
    }

    /**
     * Opens the notice's chat (or meet) through MXRemoteNotificationActivity when tapped.
     */
    public static PendingIntent getMXNotificationIntent(Context context, Intent intent, int pendingId) {
        Intent open = new Intent(context, MXRemoteNotificationActivity.class);
        // The push's extras are carried over so the activity can find the chat or meet.
        if (intent != null && intent.getExtras() != null) {
            open.putExtras(intent.getExtras());
        }
        open.putExtra("is_notification", true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same pendingId, so
        // distinct notices need distinct ids. FLAG_IMMUTABLE is required from Android 12 on.
        return PendingIntent.getActivity(context, pendingId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
