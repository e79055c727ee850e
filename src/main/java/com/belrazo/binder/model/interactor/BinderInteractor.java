/*
 * Declares the contract for one binder as a whole. It is loaded either from a UserBinder or from a
 * bare id, and load success or failure, membership changes, typing indications and thumbnail
 * changes are reported through OnBinderCallback. Getters expose the loaded binder, its email, its
 * meeting recording resource and whether the user can write. Other methods manage members,
 * invitations, name, description, tags, duplication, deletion, resource copies, the thumbnail and
 * public view URLs.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;
import java.util.Map;

public interface BinderInteractor extends Interactor {
    /**
     * The callback given here is the one that receives load results and the change events declared
     * in OnBinderCallback below.
     */
    void init(OnBinderCallback callback);

    void cleanup();

    boolean isLoadSuccess();

    boolean isMeetAutoRecordingEnabled();

    UserBinder getUserBinder();

    BinderObject getBinder();

    BinderResource getMeetRecordResource();

    String getBinderEmail();

    boolean canWrite();

    /**
     * The two load overloads differ only in how the binder is identified.
     */
    void load(@NonNull final UserBinder object);

    void load(@NonNull final String binderId);

    void mute(final boolean mute, final Interactor.Callback<Void> callback);

    /**
     * One overload emails the public view URL of a single resource, which must be non-null. The
     * other takes no resource.
     */
    void emailPublicViewUrl(@NonNull final BinderResource res, final List<String> emails, final String message, final Interactor.Callback<Void> callback);

    void emailPublicViewUrl(final List<String> emails, final String message, final Interactor.Callback<Void> callback);

    void retrieveMembers(final Interactor.Callback<List<BinderMember>> callback);

    void removeMember(final BinderMember member, final Interactor.Callback<Void> callback);

    void setSendNotificationOff(boolean off);

    boolean isSendNotificationOff();

    /**
     * The first overload has a single sendEmail flag. The second controls notification and email
     * separately. setSendNotificationOff above is a separate, stored setting.
     */
    void inviteMembers(final InviteesVO vo, final int permission, final String greeting, boolean sendEmail, final Interactor.Callback<Void> callback);

    void inviteMembers(final InviteesVO vo, final int permission, final String greeting, final boolean send_notification, boolean send_email, final Interactor.Callback<Void> callback);

    void changeMemberRole(@NonNull final BinderMember member, final int permission, final Interactor.Callback<Void> callback);

    void sendTypingIndication(final Interactor.Callback<Void> callback);

    void renameBinder(String newName, final Interactor.Callback<Void> callback);

    /**
     * Unlike renameBinder, this takes no callback, so the caller gets no completion or error
     * report.
     */
    void updateDescription(String newDescription);

    void duplicateBinder(@NonNull final String newBinderName, final Interactor.Callback<UserBinder> callback);

    void deleteBinder(final Interactor.Callback<Void> callback);

    void createTags(Map<String, String> tags, Interactor.Callback<Void> callback);

    /**
     * copyResource names the destination binder either by id or by UserBinder, like the
     * cross-binder file operations.
     */
    void copyResource(BinderResource file, String binderId, Interactor.Callback<Void> callback);

    void copyResource(BinderResource file, UserBinder binder, Interactor.Callback<Void> callback);

    void updateThumbnail(String thumbFilePath, Interactor.Callback<Void> callback);

    /**
     * fetchPublicViewUrl works for any resource. fetchMeetRecordingPublicViewUrl takes none,
     * matching getMeetRecordResource above.
     */
    void fetchPublicViewUrl(BinderResource res, final OnRequestPublicViewUrlCallback callback);

    void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback);

    public interface OnBinderCallback {
        /**
         * isNewBinder is passed with every load success. A failure carries a numeric error code
         * and a message instead.
         */
        void onBinderLoadSuccess(boolean isNewBinder);

        void onBinderLoadFailed(int errorCode, String errorMsg);

        void onBinderMembersCreated(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        void onBinderMembersDeleted(List<BinderMember> members);

        void onBinderUpToDate();

        void onBinderUpdated();

        /**
         * A typing event carries the member and a time value.
         */
        void onBinderMemberTyping(BinderMember who, long time);

        void onBinderThumbnailUpdated();
    }
}
