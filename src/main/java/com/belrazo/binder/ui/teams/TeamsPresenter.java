package com.belrazo.binder.ui.teams;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * The presenter of the screen that TeamsFragment runs.
 */
public interface TeamsPresenter extends MvpPresenter<TeamsView, Void> {
    /**
     * Told when a contact is added to or removed from the invitees.
     */
    void notifyInviteeAdded(ContactInfo item);

    void notifyInviteeRemoved(ContactInfo item);
}
