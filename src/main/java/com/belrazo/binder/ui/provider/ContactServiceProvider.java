package com.belrazo.binder.ui.provider;

import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.ui.contacts.ContactsFragment;

/**
 * A source of contacts the host offers: the row it adds to the contacts screen.
 */
public interface ContactServiceProvider {
    /**
     * Builds the row this contact source adds to the contacts screen.
     */
    View onCreateView(ContactsFragment fragment, LayoutInflater inflater);

    /**
     * Called once that row's view has been created.
     */
    void onViewCreated();
}
