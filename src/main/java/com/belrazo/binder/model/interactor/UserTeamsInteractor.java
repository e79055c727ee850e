/*
 * Contract for the current user's teams: one-shot retrieval, a subscription whose later changes
 * arrive through OnUserTeamCallback, team creation, and cleanup.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserTeam;

import java.util.Collection;

public interface UserTeamsInteractor extends Interactor {
    void setOnUserTeamCallback(OnUserTeamCallback callback);
    void subscribe(Callback<Collection<UserTeam>> callback);
    void retrieveTeams(Callback<Collection<UserTeam>> callback);
    void createTeam(String name, Callback<UserTeam> callback);
    void cleanup();

    interface OnUserTeamCallback {
        void onTeamsCreated(Collection<UserTeam> teams);
        void onTeamsUpdated(Collection<UserTeam> teams);
        void onTeamsDeleted(Collection<UserTeam> teams);
    }
}
