package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpPresenterBase;

/**
 * Next goes on to the review step with the topic, back leaves the step.
 */
public class CreateBinderPresenterImpl extends MvpPresenterBase<CreateBinderView, Void> implements CreateBinderPresenter {

    @Override
    public void initialize(Void data) {
    }

    @Override
    public void onNext() {
        // With no view attached, Next and back do nothing.
        if (mView != null) {
            mView.showPreview();
        }
    }

    @Override
    public void onPrev() {
        if (mView != null) {
            mView.back();
        }
    }
}
