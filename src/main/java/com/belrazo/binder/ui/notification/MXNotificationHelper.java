package com.belrazo.binder.ui.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * The status bar notifications the SDK shows for the signed-in user.
 */
public class MXNotificationHelper {
    /**
     * Only static helpers; never instantiated.
     */
    private MXNotificationHelper() {
    }

    /**
     * Removes them all, when the user's session ends.
     */
    public static void cleanup() {
        Context context = ApplicationDelegate.getContext();
        // With no application context there is nothing to cancel through, so the call does
        // nothing.
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // cancelAll removes every notification this app has posted.
                nm.cancelAll();
            }
        }
    }
}
