package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import java.util.List;

/**
 * The presenter of the screen that InvitationFragment runs.
 */
public interface InvitationPresenter extends MvpPresenter<InvitationView, Void> {
    void removeInvitee(ContactInfo contact);

    /**
     * InviteActivity calls this for invite type 13; on success the activity calls inviteMembers
     * with the new team.
     */
    void createTeam(String teamName);

    void inviteMembers(UserTeam team);

    void createNewBinder();

    void onScheduleMeet();

    void onMailLink(Bundle args);

    void addExistingMember(BinderObject binder);

    void inviteToBinder();

    void startAdhocMeet();

    void inviteToLiveMeet();

    void inviteToOrg();

    void inviteToTeam();

    void addExistingInviteMember(List<Object> inviteList);
}
