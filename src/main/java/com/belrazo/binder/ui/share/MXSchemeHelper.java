/*
 * Entry gate for deep links: an intent reaches MXSchemeHandler only when its data URI scheme
 * equals the scheme field ignoring case, so an upper-case form of the scheme also passes; a null
 * intent or null URI is dropped.
 */
package com.belrazo.binder.ui.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class MXSchemeHelper {

    /**
     * Public and mutable; if it is set empty or null, no intent passes the check.
     */
    public static String scheme = "belrazo";

    private MXSchemeHelper() {
    }

    public static void execute(Context context, Intent intent) {
        if (isBelrazoScheme(intent)) {
            MXSchemeHandler.process(context, intent);
        }
    }

    private static boolean isBelrazoScheme(Intent intent) {
        boolean result = false;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                if (!TextUtils.isEmpty(scheme)) {
                    String tmpScheme = uri.getScheme();
                    result = scheme.equalsIgnoreCase(tmpScheme);
                }
            }
        }

        return result;
    }
}
