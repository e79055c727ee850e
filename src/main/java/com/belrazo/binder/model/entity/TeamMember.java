/*
 * A user object within a team that adds an owner flag, a team name and a team id, read from
 * group_id.
 */
package com.belrazo.binder.model.entity;

public class TeamMember extends UserObject {

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public String getTeamName() {
        return super.getProperty("team_name");
    }

    public String getTeamId() {
        return super.getProperty("group_id");
    }
}
