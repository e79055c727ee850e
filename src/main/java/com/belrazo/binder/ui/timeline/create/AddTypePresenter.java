package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of AddType View.
 *
 */
public interface AddTypePresenter extends MvpPresenter<AddTypeView, Void> {

    /**
     * Add new Binder.
     */
    void onAddNewBinder();

    /**
     * Open Contacts.
     */
    void onOpenContacts();

    /**
     * User has cancel the content. close the view.
     */
    void onCancel();
}
