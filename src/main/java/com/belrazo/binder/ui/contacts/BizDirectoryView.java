/*
 * View contract the directory presenter drives: redraw a level's page with a root flag, close the
 * screen, and show invitee state changes.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.BizPageInfo;
import com.belrazo.binder.ui.vo.ContactInfo;

public interface BizDirectoryView extends MvpView {
    void updateUI(BizPageInfo pageInfo, boolean isRootLevel);

    void popFragment();

    void onInviteeStateChanged(ContactInfo contact);

}
