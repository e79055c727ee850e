package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;

import org.json.JSONObject;

/**
 * Profile and organization actions for the current user; callbacks added with addMyProfileCallback
 * get email, profile and org update events.
 */
public interface MyProfileInteractor extends Interactor {

    /**
     * The callback interface for event updates from my-profile interactor
     */
    interface OnMyProfileCallback {
        /**
         * Callback for user email verified
         */
        void onEmailVerified();

        /**
         * Callback for user profile updated
         */
        void onProfileUpdated();

        /**
         * Callback for user org updated
         */
        void onUserOrgUpdated();
    }

    /**
     * Release all retained objects
     */
    void release();

    /**
     * Add the my profile callback
     */
    void addMyProfileCallback(OnMyProfileCallback callback);

    /**
     * Remove the my profile callback
     */
    void removeMyProfileCallback(OnMyProfileCallback callback);

    /**
     * Logout the current user
     */
    int logout(final Interactor.Callback<Void> callback);

    /**
     * Get the current user of the interactor
     */
    UserObject getCurrentUser();

    /**
     * Create new organization for the user
     */
    void createOrg(@NonNull String orgName, @NonNull String email, final Interactor.Callback<Void> callback);

    /**
     * Invite members to the organization
     * @param callback
     */
    void inviteOrgMembers(InviteesVO invitees, final Interactor.Callback<Void> callback);


    /**
     * Check if the user is a org member
     */
    boolean isOrgMember();

    /**
     * Check if current user is org owner
     */
    boolean isOrgOwner();

    /**
     * Check if current user is org invited
     */
    boolean isOrgInvited();

    /**
     * Get org id
     */
    String getOrgId();

    /**
     * Get org name
     */
    String getOrgName();

    /**
     * Get org type
     */
    String getOrgType();

    /**
     * Update User Email
     *
     * @param email
     */
    void updateUserEmail(@NonNull String email, final Interactor.Callback<Void> callback);

    /**
     * Update User Info
     *
     * @param firstName
     */
    void updateUserInfo(String firstName, String lastName, String timezone, final Interactor.Callback<Void> callback);

    /**
     * Accept the org invitation
     */
    void acceptOrgInvitation(String orgId, final Interactor.Callback<Void> callback);

    /**
     * Decline the org invitation
     */
    void declineOrgInvitation(String orgId, final Interactor.Callback<Void> callback);

    /**
     * Get user level type
     */
    int getUserLevelType();


    /**
     * Clear user profile picture
     */
    void clearUserProfilePicture(final Interactor.Callback<Void> callback);

    /**
     * Update user profile picture with a photo info
     */
    void updateUserProfilePicture(String id, String filePath, String mimeType, final Interactor.Callback<Void> callback);

    /**
     * Resend email confirmation
     */
    void resendEmailConfirmation(final Interactor.Callback<Void> callback);

    /**
     * Fetch users planpackage
     *
     * @param callback
     */
    void fetchPlanPackage(final Interactor.Callback<JSONObject> callback);

    /**
     * Update the business pro information
     *
     * @param callback
     */
    void sendBusinessProInfo(final Interactor.Callback<Void> callback);
}
