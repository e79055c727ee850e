package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.ui.profile.MemberProfileFragment;

/**
 * The profile of a team member, opened from the team profile.
 */
public class TeamMemberProfileFragment extends MemberProfileFragment {
}
