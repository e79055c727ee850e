/*
 * Detects an Open In request, meaning a VIEW intent whose data URI does not use the app's own link
 * scheme, and starts OpenInFragment for a result from the source activity. The incoming URI is
 * stored in ApplicationDelegate as a one-item list before the fragment opens, and the fragment's
 * right text button clears it again.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for execute select binder Open In function with {@link OpenInFragment}
 */
public class OpenInHelper {

    private static Logger logger = LoggerFactory.getLogger(OpenInHelper.class);

    private OpenInHelper() {
    }

    public static void selectBinder(Activity source, int requestCode, Intent intent) {
        if (isOpenInIntent(intent)) {
            Uri uri = intent.getData();
            // A VIEW intent with no data passes isOpenInIntent but is dropped here.
            if (uri != null) {
                ApplicationDelegate.getInstance().setOpenInUris(Arrays.asList(uri));
                UIDevice.showAdaptiveUIForResult(source, requestCode, Navigator.getActivity(
                        8), OpenInFragment.class.getName(), null);
            }
        }
    }

    private static boolean isOpenInIntent(Intent intent) {
        boolean isOpenInIntent = false;

        if(intent == null) {
            return isOpenInIntent;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                // Exact, case-sensitive match: "belrazo" links go to the scheme handler, but
                // "BELRAZO" would still count as Open In.
                if ("belrazo".equals(scheme)) {
                    return isOpenInIntent;
                }
            }
        }

        // From here only the action decides: a URI with no scheme, or no URI at all, still counts
        // when the action is ACTION_VIEW.
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) ) {
            isOpenInIntent = true;
        }

        return isOpenInIntent;
    }
}
