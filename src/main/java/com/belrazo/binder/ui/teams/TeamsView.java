package com.belrazo.binder.ui.teams;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface TeamsView extends MvpView {

    /**
     * Set item list.
     *
     * @param items
     *            The item list data.
     */
    public void setListItems(List<UserTeam> items);

    /**
     * Notify team item(s) added to list.
     *
     * @param items
     *            The items added.
     */
    public void notifyItemsAdded(List<UserTeam> items);

    /**
     * Notify team item(s) changed in list.
     *
     * @param items
     *            The items changed.
     */
    public void notifyItemsUpdated(List<UserTeam> items);

    /**
     * Notify team item(s) deleted from list.
     *
     * @param items
     *            The items deleted.
     */
    public void notifyItemsDeleted(List<UserTeam> items);

    /**
     * Called when an invitee's state changes, passing the contact that changed.
     */
    public void onInviteeStateChanged(ContactInfo contactInfo);
    
}
