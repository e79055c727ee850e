package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * This interface defines actions of user binder entity.
 */
public interface UserBindersInteractor extends Interactor {

    /**
     * The listener for user binder changes
     */
    interface OnUserBinderCallback {

        /**
         * The created, deleted and updated callbacks each get the list of binders affected by one
         * change.
         */
        void onUserBindersCreated(List<UserBinder> array);

        void onUserBindersDeleted(List<UserBinder> array);

        void onUserBindersUpdated(List<UserBinder> array);
    }

    /**
     * Set <code>OnUserBinderCallback</code> to listen to user binder changes
     *
     * @param callback object of <code>OnUserBinderCallback</code>
     */
    void setOnUserBinderCallback(OnUserBinderCallback callback);

    /**
     * register <code>Interactor.Callback</code> to listen to connection state from Binder SDK
     *
     * @param callback <li> onCompleted: connection status was changed. <li>
     *                 onError: if any error occurs during this operation.
     */
    void registerConnectionStatusCallback(Callback<Integer> callback);

    /**
     * Subscribe user binders
     *
     * @param forceRefresh force refresh
     * @param callback     <ul>
     *                     <li>onCompleted: all binders subscribed</li>
     *                     <li>onError: can find error code and description <li>
     *                     </ul>
     */
    void subscribe(boolean forceRefresh, Callback<Collection<UserBinder>> callback);

    /**
     * Unsubscribe user binders
     */
    void unsubscribe();

    /**
     * Retrieve all binders including conversations.
     *
     * @param forceRefresh Force refresh
     * @param callback     <ul>
     *                     <li>onCompleted: retrieved list of UserBinder</li>
     *                     <li>onError: can find error code and description <li>
     *                     </ul>
     */
    void retrieveBinders(boolean forceRefresh, Callback<Collection<UserBinder>> callback);

    /**
     * Retrieve conversations.
     *
     * @param invitees Object to contain user ids and/or emails
     * @param callback <ul>
     *                 <li>onCompleted: retrieved list of UserBinder</li>
     *                 <li>onError: can find error code and description <li>
     *                 </ul>
     */
    void retrieveConversations(InviteesVO invitees, Callback<List<UserBinder>> callback);

    /**
     * Retrieve binders similar to the given invitees.
     *
     * @param inviteeVO Object to contain user ids and/or emails
     * @param callback  see {@link Callback}
     */
    void retrieveSimilarBinders(InviteesVO inviteeVO, Callback<List<UserBinder>> callback);

    /**
     * Start conversation with a group of invitees.
     *
     * @param invitees Object to contain user ids and/or emails
     * @param callback <ul>
     *                 <li>onCompleted: the conversation's UserBinder</li>
     *                 <li>onError: can find error code and description <li>
     *                 </ul>
     */
    void startConversation(InviteesVO invitees, Callback<UserBinder> callback);

    /**
     * Create a binder by name.
     *
     * @param binderName the binder name.
     * @param callback   see {@link Callback}
     */
    void createBinder(String binderName, Callback<UserBinder> callback);

    /**
     * Create Binder by name
     * @param binderName the binder name
     * @param hasDefaultBook have default book or not
     * @param callback see {@link Callback}
     */
    void createBinder(final String binderName, boolean hasDefaultBook,
                      final Callback<UserBinder> callback);

    /**
     * Get current user's shared binder with the target user
     *
     * @param userId the target user id
     */
    List<UserBinder> getSharedBinders(String userId);

    /**
     * Invite people to a binder
     *
     * @param binder      a binder model to invite
     * @param invitees    object to contain user ids and/or emails
     * @param role        role to set
     * @param message     optional message to send
     * @param notify      to notify users immediately
     * @param allowExtUsr allow to add external users who do not have directory relationship with you
     * @param callback    see {@link Callback}
     */
    void inviteMembers(@NonNull UserBinder binder,
                       @NonNull InviteesVO invitees,
                       int role,
                       String message,
                       boolean notify,
                       boolean allowExtUsr,
                       Callback<Void> callback);

    /**
     * Decline a binder.
     *
     * @param binder   a binder model to decline.
     * @param callback see {@link Callback}
     */
    void declineBinder(UserBinder binder, Callback<Void> callback);

    /**
     * Accept a binder invitation
     *
     * @param binder   a binder model to accept.
     * @param callback see {@link Callback}
     */
    void acceptBinder(UserBinder binder, Callback<Void> callback);

    /**
     * Mark an binder as read
     *
     * @param binder   a binder model to mark
     * @param callback see {@link Callback}
     */
    void markBinderAsRead(UserBinder binder, Callback<Void> callback);

    /**
     * Mute/Unmute a binder
     *
     * @param binder   a binder model to mute/unmute
     * @param muted    set as muted if true
     * @param callback see {@link Callback}
     */
    void mute(UserBinder binder, boolean muted, Callback<Void> callback);

    /**
     * Mark a binder as favorite/unfavorite
     *
     * @param binder   a binder model to mark
     * @param favorite set as favorite if true
     * @param callback see {@link Callback}
     */
    void markBinderAsFavorite(UserBinder binder, boolean favorite, Callback<Void> callback);

    /**
     * Duplicates a binder
     *
     * @param binder     a binder model to duplicate
     * @param binderName new name of this binder
     * @param callback   see {@link Callback}
     */
    void duplicateBinder(@NonNull UserBinder binder, @NonNull String binderName,
                         Callback<UserBinder> callback);

    /**
     * Deletes a binder
     *
     * @param binder   a binder model to delete
     * @param callback see {@link Callback}
     */
    void deleteBinder(UserBinder binder, Callback<Void> callback);

    /**
     * Check if you have at least one external member in this conversation or binder
     *
     * @param invitees the invitees
     * @param callback receives the result, see {@link OnRestrictCallback}
     */
    void checkIfExistExternalMembers(InviteesVO invitees, final OnRestrictCallback callback);

    /**
     * Result of the external members check
     */
    interface OnRestrictCallback {
        /**
         * allowed gives the result of the check, and extMembers holds the invitees found to be
         * external.
         */
        void onCompleted(boolean allowed, InviteesVO extMembers);
    }

    /**
     * release all resources hold by this interactor
     */
    void cleanup();
}
