package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpPresenterBase;

/**
 * Hands each choice of the "new" menu to its view.
 */
public class AddTypePresenterImpl extends MvpPresenterBase<AddTypeView, Void> implements AddTypePresenter {

    @Override
    public void initialize(Void data) {
    }

    @Override
    public void onAddNewBinder() {
        // With no view attached, each action is dropped rather than queued.
        if (mView != null) {
            mView.showNewBinder();
        }
    }

    @Override
    public void onOpenContacts() {
        if (mView != null) {
            mView.showContacts();
        }
    }

    @Override
    public void onCancel() {
        if (mView != null) {
            mView.cancel();
        }
    }
}
