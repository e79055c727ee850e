package com.belrazo.binder.ui.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

/**
 * Static helpers for putting text on the system clipboard; not instantiable.
 */
public class ClipboardUtil {
    /**
     * copy the text to the system clipboard
     *
     * @param context the application context
     * @param text    the text shall be copied to the clipboard
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, CharSequence text) {
        // A null text leaves the clipboard unchanged.
        if (text != null) {
            // API 11 introduced ClipData and the content ClipboardManager; older devices only
            // offer the text-only android.text manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("belrazo", text);
                clipboardManager.setPrimaryClip(clipData);
            } else {
                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(text);
            }
        }

    }

    private ClipboardUtil() {
    }
}
