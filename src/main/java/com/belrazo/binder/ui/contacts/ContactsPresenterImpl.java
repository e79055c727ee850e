/*
 * Connects the contacts screen to the contact and profile interactors and to the event bus.
 * initialize must run before the other methods, since it creates the interactors, registers this
 * object as their callback and subscribes it to the bus, and cleanup undoes each of these. The
 * view is attached in onViewCreate and detached in onViewDestroy, and each callback checks it for
 * null, so results that arrive after detachment are dropped. Invitee changes travel as
 * ActionEvents: the notify methods post them, and onSubscribeEvent, registered on the same bus,
 * routes them back to the view.
 */
package com.belrazo.binder.ui.contacts;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactsPresenterImpl implements MyProfileInteractor.OnMyProfileCallback, UserContactsInteractor.OnUserContactCallback, ContactsPresenter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContactsPresenterImpl.class);
    private UserContactsInteractor contactsInteractor;
    private MyProfileInteractor myProfileInteractor;

    /**
     * Null until onViewCreate runs and again after onViewDestroy.
     */
    private ContactsView view;

    @Override
    public void initialize(Void arg) {
        contactsInteractor = new UserContactsInteractorImpl();
        contactsInteractor.init(SdkFactory.getBinderSdk(), this);

        myProfileInteractor = MyProfileInteractorImpl.getInstance();
        myProfileInteractor.addMyProfileCallback(this);

        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(ContactsView view) {
        this.view = view;
        // Contacts are fetched in doInBackground and handed to the view on the main thread in
        // onPostExecute.
        AsyncTask<Void, Void, List<UserContact>> task = (new AsyncTask<Void, Void, List<UserContact>>() {
            private List<UserContact> contacts;

            protected void onPreExecute() {
            }

            @Override
            protected List<UserContact> doInBackground(Void... params) {
                return fetchContacts(params);
            }

            @Override
            protected void onPostExecute(List<UserContact> result) {
                deliverContacts(result);
            }

            protected List<UserContact> fetchContacts(Void... params) {
                // The list returned is whatever storeResponse has assigned by the time subscribe
                // returns, and onError stores nothing.
                contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
                    @Override
                    public void onCompleted(Collection<UserContact> result) {
                        storeResponse(result);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }

                    public void storeResponse(Collection<UserContact> response) {
                        // The response is copied into a List because setListItems takes one.
                        contacts = new ArrayList(response);

                    }
                });

                return contacts;
            }

            protected void deliverContacts(List<UserContact> userContacts) {
                if (view != null) {
                    view.setListItems(userContacts);
                }
            }
        });

        // executeParallel runs the task on the thread-pool executor instead of the default serial
        // one.
        AsyncTaskCompat.executeParallel(task);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        // Each reference is nulled after it is released, so a repeated cleanup skips it, and
        // addContact called after cleanup throws.
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }

        if(myProfileInteractor != null) {
            myProfileInteractor.removeMyProfileCallback(this);
            myProfileInteractor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void addContact(String email) {
        // Calling this before initialize or after cleanup throws IllegalStateException.
        if (contactsInteractor == null)
            throw new IllegalStateException("mInteractor must not be null");

        if (this.view != null) {
            this.view.showProgress();
        }

        // Only the email is filled in on the request object.
        UserContactVO contactVO = new UserContactVO();
        contactVO.setEmail(email);

        contactsInteractor.addContact(contactVO, new Interactor.Callback<UserContact>() {
            @Override
            public void onCompleted(UserContact response) {
                handleAddContactResponse(response);
            }

            public void handleAddContactResponse(UserContact response) {
                // Progress is hidden on both outcomes, but only if the view is still attached.
                if (view != null) {
                    view.hideProgress();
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
        ContactInfo contactInfo;
        int id = event.getId();
        // Each case casts the event source to ContactInfo, and ids other than these three are
        // ignored.
        switch (id) {
            case ActionEvent.ACTION_ADD_INVITEE:
                contactInfo = (ContactInfo) event.getSource();
                if (view != null) {
                    view.updateExistingList(true, contactInfo);
                }
                break;
            case ActionEvent.ACTION_REMOVE_INVITEE:
                contactInfo = (ContactInfo) event.getSource();
                if (view != null) {
                    view.updateExistingList(false, contactInfo);
                }
                break;
            case ActionEvent.ACTION_INVITEE_STATE_CHANGED:
                contactInfo = (ContactInfo) event.getSource();
                if (view != null) {
                    view.onInviteeStateChanged(contactInfo);
                }
                break;
        }
    }



    @Override
    public void notifyInviteeAdded(ContactInfo contactInfo) {
        // Because this presenter is registered on the bus, the post comes back through
        // onSubscribeEvent and ends in view.updateExistingList(true, contactInfo).
        ActionEvent actionEvent = new ActionEvent(contactInfo, ActionEvent.ACTION_ADD_INVITEE);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void notifyInviteeRemoved(ContactInfo contactInfo) {
        ActionEvent actionEvent = new ActionEvent(contactInfo, ActionEvent.ACTION_REMOVE_INVITEE);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void onContactsCreated(List<UserContact> contacts) {
        // Contact create, update and delete notifications from the interactor are passed to the
        // view unchanged.
        if (view != null) {
            view.notifyItemsAdded(contacts);
        }
    }

    @Override
    public void onContactsUpdated(List<UserContact> contacts) {
        if (view != null) {
            view.notifyItemsUpdated(contacts);
        }
    }

    @Override
    public void onContactsDeleted(List<UserContact> contacts) {
        if (view != null) {
            view.notifyItemsDeleted(contacts);
        }
    }

    @Override
    public void onProfileUpdated() {
        // do nothing
    }

    @Override
    public void onEmailVerified() {
        // do nothing
    }

    @Override
    public void onUserOrgUpdated() {
        if(this.view != null) {
            // Org membership and org name are read from the profile interactor each time this
            // callback fires.
            this.view.onUserOrgUpdated(this.myProfileInteractor.isOrgMember(), this.myProfileInteractor.getOrgName());
        }
    }
}
