package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The binder-topic step of creating a binder.
 */
public interface CreateBinderView extends MvpView {
    void back();

    /**
     * Called on Next: shows the review step of the new binder.
     */
    void showPreview();
}
