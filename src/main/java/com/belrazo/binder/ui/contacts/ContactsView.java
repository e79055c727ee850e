/*
 * Lists the callbacks a contacts screen implements for the presenter: the initial contact list,
 * add-contact results, incremental create, update and delete batches, organization changes, and
 * invitee updates relayed from the event bus.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface ContactsView extends MvpView {
    void setListItems(List<UserContact> contacts);

    void onAddContactSuccess(UserContact item);

    void onAddContactFailed(int errCode);

    void notifyItemsAdded(List<UserContact> contacts);

    void notifyItemsUpdated(List<UserContact> contacts);

    void notifyItemsDeleted(List<UserContact> contacts);

    void onUserOrgUpdated(boolean isOrgMember, String orgName);

    void onInviteeStateChanged(ContactInfo contactInfo);

    void updateExistingList(boolean isAdd, ContactInfo<?> contactInfo);
}
