package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Full-screen host of the web clip browser (WebClipFragment, given as the primary fragment).
 */
public class WebClipActivity extends MXStackActivity {

    /**
     * This host always runs full screen.
     */
    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
