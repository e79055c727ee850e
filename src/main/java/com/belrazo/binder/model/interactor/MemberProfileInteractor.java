package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

/**
 * init must be called before any request, since the sdk and user object it stores are used
 * directly.
 */
public interface MemberProfileInteractor extends Interactor {

    /**
     * Initialize the member profile interactor with a sdk and user object
     *
     * @param sdk
     * @param userObject
     */
    void init(MxBinderSdk sdk, UserObject userObject);

    /**
     * Release all retained objects
     */
    void cleanup();


    /**
     * Retrieve the shared timeline(boards) with the given user
     *
     * @param callback
     */
    void retrieveSharedBinders(Callback<List<UserBinder>> callback);

    /**
     * Lookup email registration status of the contact
     *
     * @param callback
     */
    void lookupEmailStatus(Callback<Integer> callback);

    /**
     * Remove the contact from the contact list
     *
     * @param callback
     */
    void removeContact(Callback<UserObject> callback);

    /**
     * Start a new conversation with the user object
     *
     * @param peer
     * @param callback
     */
    void startConversation(UserObject peer, Callback<UserBinder> callback);

}
