package com.belrazo.binder.ui.contacts;

/**
 * The contacts list at the root of the contacts tab's stack.
 */
public class EmbedContactsFragment extends ContactsFragment {
}
