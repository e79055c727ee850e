package com.belrazo.binder.ui.teams.profile;

/**
 * A team member's profile shown in the right pane of the two-pane contacts tab.
 */
public class EmbedTeamMemberProfileFragment extends TeamMemberProfileFragment {
}
