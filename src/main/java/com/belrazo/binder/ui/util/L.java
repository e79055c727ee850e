package com.belrazo.binder.ui.util;

import android.content.Context;

/**
 * Sends the app's logs by mail, through the user's mail app.
 */
public class L {
    private L() {
    }

    /**
     * Nothing leaves the device here; the user's mail app does the sending.
     */
    public static void sendLogs(Context context, String subject, String body) {
        LocalMailClient.send(context, null, subject, body);
    }
}
