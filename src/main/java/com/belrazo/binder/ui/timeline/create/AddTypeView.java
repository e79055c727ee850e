package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpView;

/**
 *
 * The view interface of Add Type.
 *
 */
public interface AddTypeView extends MvpView {

    /**
     * Displays new binder fragment.
     */
    void showNewBinder();

    /**
     * Displays contacts fragment.
     */
    void showContacts();

    /**
     * Cancel the add type content.
     */
    void cancel();
}
