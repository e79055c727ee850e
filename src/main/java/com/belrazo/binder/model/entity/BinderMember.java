package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;

import org.apache.commons.lang3.StringUtils;

public class BinderMember extends UserObject {
	/**<pre>
	 *User's role in the Binder
     *</pre>
	 */
	public int getAccessType(){
		return super.getPropertyIntValue("access_type");
	}
	/**<pre>
	 *Invitation status of the user in the Binder
     *</pre>
	 */
	public int getStatus(){
		return super.getPropertyIntValue("status");
	}
	
	public boolean isOrg(){
        // Type codes: 1 is team, 2 is org, 3 is org member.
        return super.getType() == Constants.MemberType.ORG;
    }
	
	public boolean isTeam(){
        return super.getType() == Constants.MemberType.TEAM;
    }
	
	public boolean isOrgMember(){
        return super.getType() == Constants.MemberType.ORG_MEMBER;
    }
	
	/**
	 * An org member (type 3) also counts as personal, because only team and org are excluded.
	 */
	public boolean isPersonal(){
        return !isTeam() && !isOrg();
    }
	
	public String getTeamName(){
        return super.getProperty("team_name");
    }
	
	private UserTeam team;

	/**
	 * Keeps the cached team while the "group" id is unchanged and replaces it when the id changes.
	 * The cache is cleared and null returned when the id is empty.
	 */
	public UserTeam getTeam(){
		String id = super.getProperty("group");
		if (!StringUtils.isEmpty(id)) {
			if (team == null || !StringUtils.equals(team.getId(), id)) {
				team = new UserTeam();
				team.setId(id);
				// The team is scoped to the current user id, not to this member's object id.
				team.setObjectId(mBinderSdk.getUserId());
			}
		} else {
			team = null;
		}
		
		return team;
	}

}
