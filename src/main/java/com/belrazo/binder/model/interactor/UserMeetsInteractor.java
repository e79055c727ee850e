/*
 * Declares the operations for listing, scheduling, changing, deleting, inviting to, accepting and
 * declining meets, plus a listener for pushed changes; every result arrives through an
 * Interactor.Callback instead of a return value.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

public interface UserMeetsInteractor {
    /**
     * Each method gets one batch of meets from a pushed change. In UserMeetsInteractorImpl, empty
     * batches are not delivered, and the calls come in the order created, updated, deleted.
     */
    interface OnUserMeetCallback {
        void onMeetsCreated(List<UserBinder> meets);

        void onMeetsUpdated(List<UserBinder> meets);

        void onMeetsDeleted(List<UserBinder> meets);
    }

    void setOnUserMeetCallback(OnUserMeetCallback callback);

    /**
     * In UserMeetsInteractorImpl, this also registers a subscription that keeps feeding
     * OnUserMeetCallback until cleanup or the next retrieveMeets removes it.
     */
    void retrieveMeets(Interactor.Callback<Collection<UserBinder>> callback);

    void scheduleMeet(String topic, long startTime, long endTime, Interactor.Callback<UserBinder> callback);

    void scheduleMeet(String topic, long startTime, long endTime, String agenda, boolean enableAutoRecording, Interactor.Callback<UserBinder> callback);

    void scheduleMeet(String topic, long startTime, long endTime, String originalBinderId, String agenda, boolean enableAutoRecording, Interactor.Callback<UserBinder> callback);

    void updateMeetTopic(UserBinder meet, String topic, Interactor.Callback<UserBinder> callback);

    void updateMeetAgenda(UserBinder meet, String agenda, Interactor.Callback<UserBinder> callback);

    void updateMeetScheduleTime(UserBinder meet, long startTime, long endTime, Interactor.Callback<UserBinder> callback);

    void updateMeetAutoRecording(UserBinder meet, boolean enableAutoRecord, Interactor.Callback<UserBinder> callback);

    void deleteMeet(UserBinder meet, Interactor.Callback<UserBinder> callback);

    void inviteToMeet(UserBinder meet, String message, InviteesVO invitees, Interactor.Callback<Void> callback);

    void acceptMeet(UserBinder meet, Interactor.Callback<UserBinder> callback);

    void declineMeet(UserBinder meet, Interactor.Callback<UserBinder> callback);

    void cleanup();
}
