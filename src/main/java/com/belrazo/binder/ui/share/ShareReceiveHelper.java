package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Content shared from another app (ACTION_SEND / ACTION_SEND_MULTIPLE): keeps its URIs for
 * OpenInFragment and opens the binder chooser, as OpenInHelper does for "Open in".
 */
public class ShareReceiveHelper {

    /**
     * Only static helpers; no instances are made.
     */
    private ShareReceiveHelper() {
    }

    public static void selectBinder(Activity source, int requestCode, Intent intent) {
        // Without an intent, nothing happens.
        if (intent == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // ACTION_SEND carries one stream and ACTION_SEND_MULTIPLE carries a list. Other actions
        // give no URIs.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            List<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris.addAll(list);
            }
        }
        // With no URIs, the chooser is not opened. The URIs are stored before it opens, so
        // OpenInFragment can pick them up.
        if (!uris.isEmpty()) {
            ApplicationDelegate.getInstance().setOpenInUris(uris);
            UIDevice.showAdaptiveUIForResult(source, requestCode, Navigator.getActivity(
                    Navigator.STACK_ACTIVITY), OpenInFragment.class.getName(), null);
        }
    }
}
