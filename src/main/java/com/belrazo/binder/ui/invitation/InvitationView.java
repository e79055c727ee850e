/*
 * Callbacks the invitation presenter uses to show added or removed invitees, toggle the next
 * button, open new-binder creation and report results of team creation and adding team members.
 */
package com.belrazo.binder.ui.invitation;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;

public interface InvitationView extends MvpView {

    void onInviteeAdded(ContactInfo contactInfo);

    void onInviteeRemoved(ContactInfo contactInfo);

    void navToCreateNewBinder (ArrayList<Object> contactInfos, InviteesVO inviteesVO);
    void showNextButton(boolean bShow);
    void onTeamCreateSuccess (UserTeam newTeam);
    void onTeamCreateFailed(int errorCode);

    void onAddTeamMemberSuccess ();
    void onAddTeamMemberFailed(int errorCode);
}
