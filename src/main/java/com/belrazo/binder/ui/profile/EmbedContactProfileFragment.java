package com.belrazo.binder.ui.profile;

/**
 * A contact's profile shown in the right pane of the two-pane contacts tab.
 */
public class EmbedContactProfileFragment extends ContactProfileFragment {
}
