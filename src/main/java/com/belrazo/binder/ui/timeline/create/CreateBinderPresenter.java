package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of CreateBinder View.
 *
 */
public interface CreateBinderPresenter extends MvpPresenter<CreateBinderView, Void> {

    /**
     * Called when the Next button in the bar is pressed.
     */
    void onNext();

    /**
     * Called when the Back button in the bar is pressed.
     */
    void onPrev();
}
