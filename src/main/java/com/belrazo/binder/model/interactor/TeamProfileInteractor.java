package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * Team operations report through the given Callback; membership and team changes arrive through
 * OnTeamProfileCallback set in init.
 */
public interface TeamProfileInteractor extends Interactor {

    /**
     *
     * This method initialize the team profile interactor, the callback is used for member
     * changed
     *
     * @param team The team object.
     * @param callback Call back reference
     *
     */
    void init(UserTeam team, OnTeamProfileCallback callback);

    /**The callback to member changed**/
    interface OnTeamProfileCallback {

        /**
         * The callback of members added
         */
        void onTeamMembersAdded(List<TeamMember> members);

        /**
         * This method callback of members updated
         */
        void onTeamMembersUpdated(List<TeamMember> members);

        /**
         * This method callback of members removed
         */
        void onTeamMembersRemoved(List<TeamMember> members);

        /**
         * This method callback of team information changed
         */
        void onTeamUpdated();

        /**
         * This method callback of team owner changed
         */
        void onTeamOwnerChanged(TeamMember owner);
    }


    /**
     *
     * This method is used to retrieve the team member's information
     *
     * @param callback Call back reference
     *
     */
    void retrieveTeamMembers(Callback<List<TeamMember>> callback);


    /**
     *
     * This method is used to update the team information
     *
     * @param name The name to be updated
     *
     */
    void updateTeamName(String name, Callback<UserTeam> callback);


    /**
     *
     * This method is used to remove a team member
     *
     * @param member The member to be removed
     *
     */
    void removeMember(final TeamMember member, Callback<TeamMember> callback);

    /**
     *
     * This method is used to add the team members
     *
     * @param invitees The invitees to be added
     *
     */
    void addMembers(InviteesVO invitees, Callback<Void> callback);


    /**
     *
     * This method is used to set the given team member to be the new owner of this team
     *
     * @param member the new owner of the team
     *
     */
    void setAsTeamOwner(TeamMember member, Callback<TeamMember> callback);

    /**
     *
     * This method is used to leave the team
     *
     */
    void leaveTeam(Callback<Void> callback);

    /**
     *
     * This method is used to delete the team
     *
     */
    void deleteTeam(Callback<UserTeam> callback);

    /**
     * This method is used to subscribe the team property and member changes events
     *
     */
    void subscribe();


    /**
     * This method is used to unsubscribe the team property and member changes events
     *
     */
    void unsubscribe();


    /**
     * This method is used to clean up the interactor
     *
     */
    void cleanup();
}
