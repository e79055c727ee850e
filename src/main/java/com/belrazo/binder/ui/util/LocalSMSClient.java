package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands a text message to whatever app handles smsto: intents; nothing is sent directly.
 */
public class LocalSMSClient {
    private static Logger logger = LoggerFactory.getLogger(LocalSMSClient.class);

    private LocalSMSClient() {
    }

    public static void send(Context context, String text) {
        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // NEW_TASK lets a Context that is not an activity start the SMS app.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("sms_body", text);
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException ex) {
            logger.error("No SMS client");
        }
    }
}
