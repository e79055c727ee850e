/*
 * Defines the screen operations TeamProfilePresenterImpl drives: a member list set whole and
 * patched by change lists, progress from MvpView, team dialogs, and success or failure signals
 * carrying the interactor's error code.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TeamProfileView extends MvpView {
    /**
     * Replaces the whole list; the three notify methods below apply later changes.
     */
    void setListItems(List<TeamMember> teamMembers);

    void notifyItemsAdded(List<TeamMember> teamMembers);

    void notifyItemsUpdated(List<TeamMember> teamMembers);

    void notifyItemsDeleted(List<TeamMember> teamMembers);

    void updateActionBar(UserTeam team);

    void onChangeTeamNameSuccess(UserTeam team);

    void onChangeTeamNameFailed(int errorCode);

    void showDeleteTeamConfirm(UserTeam team);

    void showTeamNotEmptyError();

    void onDeleteTeamSuccess();

    void onDeleteTeamFailed(int errorCode);

    void onLeaveTeamSuccess();

    void onLeaveTeamFailed(int errorCode);
}
