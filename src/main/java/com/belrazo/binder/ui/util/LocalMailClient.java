/*
 * Builds a mailto send intent and hands it to whichever mail app handles it. The body is converted
 * from HTML to styled text and put in both the plain and the HTML extras. Both methods start the
 * activity in a new task and only log when no app can take the intent.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalMailClient {
    private static Logger logger = LoggerFactory.getLogger(LocalMailClient.class);

    private LocalMailClient() {
    }

    /**
     * A null sendTo leaves the URI as a bare "mailto:", so the user picks the recipient in the
     * mail app.
     */
    public static void send(Context context, String sendTo, String subject, String text) {
        Intent it = new Intent(Intent.ACTION_SENDTO);
        // Needed when context is not an Activity, such as an application context.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setType("text/html");
        String data = "mailto:";
        data += sendTo == null ? "" : sendTo;
        it.setData(Uri.parse(data));

        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

        it.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(text));

        try {
            // With no matching app, startActivity throws ActivityNotFoundException; it is logged
            // and the user sees nothing.
            context.startActivity(it);
        } catch (ActivityNotFoundException ex) {
            logger.error(LocalMailClient.class.getSimpleName(), "No mail client");
        }
    }

    /**
     * attachPath must be non-null, since new File(null) throws; a path to a missing file still
     * sends the mail, just without an attachment.
     */
    public static void sendMailToShare(Context context, String sendTo, String subject, String body, String attachPath) {
        Intent it = new Intent(Intent.ACTION_SENDTO);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setType("text/html");
        String data = "mailto:";
        data += sendTo == null ? "" : sendTo;
        it.setData(Uri.parse(data));
        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        // An empty or null body adds no text extras at all.
        if (!TextUtils.isEmpty(body)) {
            it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            it.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(body));
        }
        File attachFile = new File(attachPath);
        if (attachFile.exists())
            it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachFile));

        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException ex) {
            logger.error(LocalMailClient.class.getSimpleName(), "No mail client");
        }
    }
}
