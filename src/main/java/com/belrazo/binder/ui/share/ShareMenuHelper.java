/*
 * Two static share helpers that work from the application context: one sends text to any app
 * accepting plain text, the other copies a link to the clipboard and confirms with a toast.
 */
package com.belrazo.binder.ui.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Helps to show menu items about share.</b>
 */
public class ShareMenuHelper {
    private static Logger logger = LoggerFactory.getLogger(ShareMenuHelper.class);

    public static void sharePlainText(String strText) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, strText);
        // Required because the activity is started from the application context rather than from
        // an Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ApplicationDelegate.getContext().startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            // When no app handles plain text, the failure is only logged and the user sees
            // nothing.
            logger.error("cannot share this text");
        }
    }

    public static void copyLink(String strUrl) {
        // Null or empty urls are ignored without a toast.
        if (!TextUtils.isEmpty(strUrl)) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), strUrl);
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    R.string.This_share_link_has_been_copied_to_clipboard);
        }
    }
}
