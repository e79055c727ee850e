package com.belrazo.binder.ui.contacts;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * The presenter of the screen that LocalContactsFragment runs.
 */
public interface LocalContactsPresenter extends MvpPresenter<LocalContactsView, LoaderManager> {
    Loader<Cursor> onCreateLoader(int id, Bundle args);

    void onLoadFinished(Loader<Cursor> loader, Cursor cursor);

    void onLoaderReset(Loader<Cursor> loader);

    void notifyInviteeAdded(ContactInfo item);

    void notifyInviteeRemoved(ContactInfo item);

    void readContacts();

    void addContact(String email, String firstName, String lastName);
}
