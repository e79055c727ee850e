/*
 * Lists what TeamProfileFragment forwards to its presenter: resume, renaming, the two-step delete,
 * leaving, owner promotion and member removal; results come back through TeamProfileView.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.EntityVO;

public interface TeamProfilePresenter extends MvpPresenter<TeamProfileView, EntityVO> {

    void changeTeamName(String name);

    void deleteTeam();

    void deleteTeamConfirmed();

    void onViewResume();

    void leaveTeam();

    void setAsTeamOwner(TeamMember member);

    void removeMember(TeamMember member);
}
