/*
 * Routes Back presses: with more than one back stack entry, a FileBrowserFragment that has a
 * parent folder steps up one folder, otherwise the top fragment is popped; with one or none, the
 * activity finishes, without a transition animation on tablets.
 */
package com.belrazo.binder.ui.common;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.util.AndroidUtils;

public class MXFileBrowserActivity extends MXStackActivity {

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Fragment top = (Fragment) getTopFragment();
            if (top instanceof FileBrowserFragment) {
                if (((FileBrowserFragment<?>) top).isOnTop()) {
                    ((FileBrowserFragment<?>) top).onBack();
                    return;
                }
            }
            pop();
        } else {
            finish();
            if (AndroidUtils.isTablet(this)) {
                super.overridePendingTransition(0, 0);
            }
        }

    }

}
