package com.belrazo.binder.ui.profile;

/**
 * The profile of a binder member, opened from a chat avatar, the binder settings or a meet's
 * attendee list.
 */
public class BinderMemberProfileFragment extends MemberProfileFragment {
}
