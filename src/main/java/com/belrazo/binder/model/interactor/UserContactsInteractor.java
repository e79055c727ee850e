package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;
import java.util.List;

public interface UserContactsInteractor extends Interactor {

    /**
     * Receives batched contact changes from an active subscription; each list passed in is
     * non-empty.
     */
    interface OnUserContactCallback {

        void onContactsCreated(List<UserContact> contacts);

        void onContactsUpdated(List<UserContact> contact);

        void onContactsDeleted(List<UserContact> contacts);
    }

    /**
     * Must be called before any other method; the sdk supplied here is used by every request.
     */
    public void init(MxBinderSdk sdk, OnUserContactCallback callback);

    /**
     * Subscribes the user contact list. When contact list is changed, You can get notified.
     * <p/>
     * You should to {@link #cleanup()} if you don't need this anymore.
     */
     void subscribe(Callback<Collection<UserContact>> callback);

    /**
     * Retrieves current user contact list.
     */
     void retrieveContacts(Callback<Collection<UserContact>> callback);

    /**
     * Only the non-empty email, first name and last name are sent; the vo itself must not be null.
     */
    public void addContact(UserContactVO vo, Callback<UserContact> callback);

    /**
     * Clear the object and make the model as empty.
     */
    public void cleanup();

}
