/*
 * Static pass-throughs to MXNotificationManager for chat notification intents, plus three string
 * key constants. No state is kept here, and each method returns the SDK's result unchanged.
 */
package com.obvivex.betalksdk.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belrazo.sdk.MXNotificationManager;

/**
 * Thin static wrappers over MXNotificationManager; the constants are the key names in the
 * com_belrazo_sdk_ namespace.
 */
public class BTChatNotificationManager {

    public static final String MESSAGE_TITLE_TEXT = "com_belrazo_sdk_message_title";
    public static final String MESSAGE_ALERT_SOUND = "com_belrazo_sdk_alert_sound";
    public static final String MESSAGE_SHOW_NOTIFICATION = "com_belrazo_sdk_show_notification";

    /**
     * The boolean comes straight from the SDK's preprocessing of this intent.
     */
    public static boolean preProcessChatNotification(Context context, Intent intent) {
        return MXNotificationManager.preProcessMXNotification(context,intent);
    }

    /**
     * pending_id is handed to the SDK unchanged along with the context and intent.
     */
    public static PendingIntent getChatNotificationIntent(Context context, Intent intent, int pending_id) {
        return MXNotificationManager.getMXNotificationIntent(context,intent,pending_id);
    }

}
