package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The screen that previews a recorded clip before it is saved or shared; it closes itself when
 * done.
 */
public interface ClipPreview extends MvpView {
    /**
     * Closes this preview once the clip has been saved or shared.
     */
    void dismiss();
}
