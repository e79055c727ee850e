/*
 * Declares what a live meeting interactor offers: setup with session and roster listeners, page,
 * presenter and host control, invitations, starting or joining a meeting, and queries about host,
 * presenter, conference, sharing and recording state. Single results come back through Callback.
 * Ongoing changes are pushed through the four nested listener interfaces: session events, roster
 * changes, file and page changes, and sharing status.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;

import java.util.List;
import java.util.Map;

public interface LiveSessionInteractor extends Interactor {
    /**
     * Receives the SDK together with the listeners for session-level and roster events.
     */
    void init(MxBinderSdk binderSdk,
              OnLiveSessionEventListener eventListener,
              OnSessionRosterEventsListener rosterListener);

    void cleanup();

    void switchToPage(String pageItemId, Callback<Void> callback);

    void deletePage(BinderPage page, Callback<Void> callback);

    void setPresenterToSelf(Callback<Boolean> callback);

    void setPresenterTo(Participant participant, Callback<Boolean> callback);

    void leaveMeet(Callback<Boolean> callback);

    void reclaimHost(Callback<Boolean> callback);

    void setHostTo(Participant participant, Callback<Boolean> callback);

    void endMeet(Callback<Boolean> callback);

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);

    /**
     * Invitees can be given as emails, phone numbers, user ids, group ids or a map keyed by
     * company, together with one message for all of them.
     */
    void inviteToMeet(List<String> emails, List<String> phoneNumbers, List<String> userIds,
                      List<String> groupIds, Map<String, List<String>> companies, String message,
                      Callback<Void> callback);

    void sameUser(SessionRoster user1, SessionRoster user2, Callback<Void> callback);

    void stopPageSharing(Callback<Void> callback);

    boolean isHost();

    boolean isPresenter();

    boolean isPageSwitched();

    List<EntityBase> getAllPages();

    BinderPage getSharingPage();

    String getSessionKey();

    Participant getMyRoster();

    String getSessionTopic();

    BinderPage getPageById(String pageIem);

    boolean hasDSPage();

    /**
     * File and page listeners are added and removed rather than set, so the interface allows more
     * than one to be registered.
     */
    void addOnFilePageEventListener(OnFilePageEventListener listener);

    void removeOnFilePageEventListener(OnFilePageEventListener listener);

    boolean isAudioConfReady();

    boolean isVideoConfReady();

    boolean isFileShareStarted();

    boolean isScreenShareConfReady();

    boolean isScreenShareStarted();

    Participant getParticipantByRosterId(String rosterId);

    Participant getParticipantBySSRC(long ssrc);

    int getRecordingState();

    void postServerLog(String tag, String message);

    /**
     * Overloads for starting a meeting, either with an alias and an earlier session id, with a
     * binder id and a video choice, or with an alias alone; each callback receives a String.
     */
    void startMeet(String alias, String origineSessionId, Callback<String> callback);

    void startMeet(String alias, String binderId, boolean withVideoConf,
                          Callback<String> callback);

    void startMeet(String alias, Callback<String> callback);

    void joinMeet(String meetKey, Callback<String> callback);

    void setOnSharingStatusListener(OnSharingStatusListener listener);

    BinderObject getBinderObject();

    String getBinderId();

    UserBinder getUserBinder();

    /**
     * Session-level notifications: elapsed time, updates, end, expiry, disconnect, reconnect and
     * recording state.
     */
    interface OnLiveSessionEventListener {
        void onSessionTimeElapsed(long time);

        void onSessionUpdated();

        void onSessionEnded();

        void onSessionExpired();

        void onSessionDisconnected();

        void onSessionReconnected();

        void onSessionRecordStateChanged(int newState);
    }

    /**
     * Roster notifications, each carrying the Participant that entered, left or changed, plus
     * presenter and host changes.
     */
    interface OnSessionRosterEventsListener {
        void onRosterEnter(Participant roster);

        void onRosterLeft(Participant roster);

        void onRosterUpdate(Participant roster);

        void onPresenterChanged();

        void onHostChanged();
    }

    interface OnFilePageEventListener {
        void onFileCreated(BinderFile file);

        void onFileDeleted(BinderFile file);

        void onPageCreated(BinderPage page);

        void onPageDeleted(BinderPage page);
    }

    /**
     * Reports screen share as a ScreenShareProvider status and file sharing as a started flag.
     */
    interface OnSharingStatusListener {
        void onScreenShareStateChanged(ScreenShareProvider.ScreenShareStatus status);

        void onFileShareStateChanged(boolean started);
    }
}
