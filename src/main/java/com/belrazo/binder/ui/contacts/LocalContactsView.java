/*
 * Callbacks the contacts presenter uses to push loaded contacts, add-contact results and invitee
 * check changes to its screen; the progress calls come from MvpView.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;

import java.util.List;

public interface LocalContactsView extends MvpView {
	
	public void setListItems(List<ContactInfo<LocalContact>> list);

	public void onAddContactSuccess(UserContact response);
    
    public void onAddContactFailed(int errorCode);
    
    public void onInviteeStateChanged(ContactInfo item);

}
