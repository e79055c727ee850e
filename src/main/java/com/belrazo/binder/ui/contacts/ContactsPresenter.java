package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * The presenter of the screen that ContactsFragment runs.
 */
public interface ContactsPresenter extends MvpPresenter<ContactsView, Void> {
    void addContact(String email);

    /**
     * Takes ContactInfo as a raw type, so a contact of any kind may be passed.
     */
    void notifyInviteeAdded(ContactInfo contactInfo);

    void notifyInviteeRemoved(ContactInfo contactInfo);
}
