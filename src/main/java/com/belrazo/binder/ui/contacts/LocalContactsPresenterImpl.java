/*
 * Loads the device's email contacts through a CursorLoader and hands them to a LocalContactsView,
 * flagging each one whose email matches a contact fetched by the server interactor. Call order
 * matters: initialize registers on the event bus and builds the interactor, onViewCreate attaches
 * the view, and readContacts starts both the server fetch and the loader. Afterwards onViewDestroy
 * and cleanup release the view, context, interactor and bus registration. When the server list
 * arrives the loader is restarted, so onLoadFinished can run twice and re-flag contacts. Invitee
 * selections are posted as ActionEvents, and state-change events from the bus are passed back to
 * the view.
 */
package com.belrazo.binder.ui.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalContactsPresenterImpl implements LoaderManager.LoaderCallbacks<Cursor>,
        UserContactsInteractor.OnUserContactCallback, LocalContactsPresenter {

    private static Logger sLogger = LoggerFactory.getLogger(LocalContactsPresenterImpl.class);
    /**
     * Column order matters: onLoadFinished reads the display name at index 0 and the address at
     * index 1.
     */
    private static final String[] projection = new String[]{
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
    };
    private Context context;
    /**
     * Rebuilt on each load and handed to the view by reference.
     */
    private List<ContactInfo<LocalContact>> contactItems = new ArrayList<>();
    private List<ContactInfo<LocalContact>> pendingItems = new ArrayList<>();
    /**
     * Guards the rebuilding of contactItems in onLoadFinished.
     */
    private Object lock = new Object();
    private LocalContactsView view;
    private LoaderManager loaderManager;
    private UserContactsInteractor interactor;
    /**
     * Stays null until retrieveContacts succeeds; until then isRegisteredEmail returns false for
     * every email.
     */
    private List<UserContact> userContacts;

    public LocalContactsPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void initialize(LoaderManager manager) {
        // Register bus event listener
        BusProvider.getInstance().register(this);

        this.loaderManager = manager;
        interactor = new UserContactsInteractorImpl();
        // The interactor reports to this object through OnUserContactCallback; the created,
        // updated and deleted callbacks below do nothing.
        interactor.init(SdkFactory.getBinderSdk(), this);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        // Unregister bus event listener
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(LocalContactsView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
        // Clearing the context stops readContacts' callback from restarting the loader after the
        // view is gone.
        this.context = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection drops rows with an empty address. No sort order is given, so the fragment
        // sorts the rows itself.
        return new CursorLoader(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Email.ADDRESS + " NOT LIKE ''", null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        final ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            try {

                synchronized (lock) {
                    if (contactItems != null) {
                        contactItems.clear();
                    }

                    if (pendingItems != null) {
                        pendingItems.clear();
                    }

                    // Each row of the email table becomes one item, so a person with two email
                    // addresses appears twice.
                    while (cursor.moveToNext()) {
                        final String name = cursor.getString(0);
                        final String emailAddr = cursor.getString(1);
                        final LocalContact contact = new LocalContact();
                        // Depends on userContacts already being fetched. The loader is restarted
                        // once they arrive, so contacts are marked again then.
                        contact.setInvited(isRegisteredEmail(emailAddr));
                        contact.setName(name);
                        contact.setEmail(emailAddr);
                        final ContactInfo<LocalContact> item = ContactInfo.wrap(contact);
                        contactItems.add(item);
                    }
                    if (view != null) {
                        // Show contacts list to the layout
                        view.setListItems(contactItems);
                    }
                }
            } catch (Throwable e) {
                // Any error is logged and swallowed; the finally block still hides the progress.
                sLogger.error("resolveCursor()", e);
            } finally {
                if (view != null) {
                    view.hideProgress();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loaderManager != null) {
            // Loader id 0 is the only id this presenter uses.
            loaderManager.destroyLoader(0);
        }
    }

    @Override
    public void notifyInviteeAdded(ContactInfo item) {
        // Delivered to every bus subscriber; this presenter's own handler ignores add and remove
        // events.
        final ActionEvent evt = new ActionEvent(item, ActionEvent.ACTION_ADD_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void notifyInviteeRemoved(ContactInfo item) {
        final ActionEvent evt = new ActionEvent(item, ActionEvent.ACTION_REMOVE_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void readContacts() {
        // Requires onViewCreate to have run. The progress shown here is hidden when onLoadFinished
        // completes.
        view.showProgress();
        interactor.retrieveContacts(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> response) {
                onContactsRetrieved(response);
            }

            public void onContactsRetrieved(Collection<UserContact> response) {
                if (response != null) {
                    userContacts = new ArrayList<>(response);
                    if (loaderManager != null && context != null) {
                        // Example: the first load from initLoader runs while userContacts is still
                        // null, so every contact is flagged not invited. When the server list
                        // arrives, the restart reloads and contacts with matching emails are
                        // flagged.
                        loaderManager.restartLoader(0, null, LocalContactsPresenterImpl.this);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error no restart happens, so the loaded contacts keep their unflagged state.
                sLogger.error("retrieveContacts(), errorCode={}, message={}", errorCode, message);
            }
        });

        // caution: this will load from address book in mobile, not friendList.
        if (loaderManager != null) {
            // initLoader reuses loader 0 if it already exists instead of starting a new query.
            loaderManager.initLoader(0, null, this);
        }
    }

    @Override
    public void addContact(String email, String firstName, String lastName) {
        if (interactor == null) {
            // Requires initialize and no cleanup yet, since cleanup sets the interactor to null.
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            view.showProgress();
        }
        UserContactVO value = new UserContactVO();
        value.setEmail(email);
        value.setFirstName(firstName);
        value.setLastName(lastName);

        interactor.addContact(value, new Interactor.Callback<UserContact>() {
            @Override
            public void onCompleted(UserContact response) {
                onContactAdded(response);
            }

            public void onContactAdded(UserContact response) {
                if (view != null) {
                    view.hideProgress();
                    // The result reaches the screen only if the view is still attached.
                    view.onAddContactSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.onAddContactFailed(errorCode);
                }
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        final int id = event.getId();
        switch (id) {
            case ActionEvent.ACTION_INVITEE_STATE_CHANGED: {
                ContactInfo c = (ContactInfo<?>) event.getSource();
                if (view != null) {
                    view.onInviteeStateChanged(c);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onContactsCreated(List<UserContact> createdList) {

    }

    @Override
    public void onContactsUpdated(List<UserContact> updateList) {

    }

    @Override
    public void onContactsDeleted(List<UserContact> deleteList) {

    }

    /**
     * Exact, case-sensitive comparison by linear scan: two emails that differ only in letter case
     * do not match.
     */
    private boolean isRegisteredEmail(String email) {
        if (userContacts != null && !TextUtils.isEmpty(email)) {
            for (UserContact c : userContacts) {
                if (c != null && !TextUtils.isEmpty(c.getEmail()) && TextUtils.equals(c.getEmail(), email)) {
                    return true;
                }
            }
        }
        return false;
    }
}
