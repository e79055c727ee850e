/*
 * Declares a meeting-status subscription: init supplies the meeting and a callback, subscribe and
 * unsubscribe start and stop it, and the callback receives roster joins, departures, not-joined
 * and ended events.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;

public interface MeetStatusInteractor extends Interactor {
    void init(UserBinder meet, OnMeetStatusCallback callback);
    void subscribe();
    void unsubscribe();

    interface OnMeetStatusCallback {
        void onSubscribeMeetFailed(int errorCode, String errorDescription);

        void onUserNotJoin();
        void onUserRosterEnter(SessionRoster roster);
        void onUserRosterLeft(SessionRoster roster);

        void onMeetEnded();
    }
}
