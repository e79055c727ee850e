package com.belrazo.binder.ui.contacts;

/**
 * The timeline's "direct message": the contacts list opened with "start_direct_message", where a
 * tap starts a 1:1 chat.
 */
public class DirectMessageFragment extends ContactsFragment {
}
