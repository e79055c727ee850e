/*
 * Operations the directory view sends to its presenter: entering sub-levels, going back,
 * searching, paging and invitee changes; lifecycle calls come from MvpPresenter.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

public interface BizDirectoryPresenter extends MvpPresenter<BizDirectoryView, Void> {

	void getSubLevelData(ContactInfo<?> item);
	void clearSearchText();
	void loadMore(String keywords);
	void searchUnitsAndUserByKeywords(String keywords);
	void setExcludePendingMember(boolean exclude);
	void notifyInviteeAdded(ContactInfo contact);
	void notifyInviteeRemoved(ContactInfo contact);
	void onBackBtnPressed();
}
