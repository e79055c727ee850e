/*
 * Extends the public SessionProvider with the internal operations the client needs. These include
 * joining with either a plain or an extended config, querying roles and conference readiness,
 * reassigning presenter and host, and releasing resources through cleanup. Two listener interfaces
 * report role changes and the end of a session; MxClientImpl uses the end-of-session callback to
 * drop its provider. MxSessionConfig adds two binder ids to the base config.
 */
package com.belrazo.meetsdk.internal;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionProvider;

import java.util.List;

public interface MxSessionProvider extends SessionProvider {

    /**
     * These events carry no data; the current roles come from isHost and isPresenter.
     */
    interface OnRosterRoleChangedListener {
        void onHostChanged();

        void onPresenterChanged();
    }

    interface OnLifeCycleEventListener {
        void onSessionEnded();
    }

    LiveSessionInteractor getLiveSessionInteractor();

    boolean isAudioConfReady();

    boolean isVideoConfReady();

    boolean isScreenShareConfReady();

    String getSessionTopic();

    boolean isAttendee();

    boolean isPresenter();

    boolean isHost();

    boolean hasFilesToSave();

    List<EntityBase> getAllPages();

    BinderObject getBinderObject();

    void setOnLifeCycleEventListener(OnLifeCycleEventListener listener);

    void setOnRosterRoleChangedListener(OnRosterRoleChangedListener listener);

    Bitmap getMonitorBitmap();

    void setPresenterTo(Participant participant);

    void setHostTo(Participant participant);

    void reclaimHost(ApiCallback<Void> callback);

    void postServerLog(final String tag, final String content);

    /**
     * Reports through an Interactor.Callback with no value instead of returning a boolean.
     */
    void IsSameUser(SessionRoster roster1, SessionRoster roster2, Interactor.Callback<Void> cb);

    /**
     * The callback, event listener and roster listener are marked NonNull; on success the callback
     * receives a String result.
     */
    void joinSession(SessionConfig config, @NonNull ApiCallback<String> callback,
                     @NonNull OnSessionEventListener eventsListener,
                     @NonNull OnRosterEventsListener rosterEventsListener);

    void joinSession(MxSessionConfig config, @NonNull ApiCallback<String> callback,
                     @NonNull OnSessionEventListener eventsListener,
                     @NonNull OnRosterEventsListener rosterEventsListener);

    void cleanup();

    class MxSessionConfig extends SessionConfig {
        public String originalBinderId;
        public String meetBinderId;

        public MxSessionConfig() {
        }

        /**
         * Copies only autoRecordEnabled, sessionId and topic from the base config, and sets both
         * binder ids to empty strings instead of leaving them null.
         */
        public MxSessionConfig(SessionProvider.SessionConfig cfg) {
            this.autoRecordEnabled = cfg.autoRecordEnabled;
            this.sessionId = cfg.sessionId;
            this.topic = cfg.topic;

            originalBinderId = "";
            meetBinderId = "";
        }

        @Override
        public String toString() {
            // Only meetBinderId is appended; originalBinderId does not appear in the output.
            return super.toString() + " meetBinderId=" + meetBinderId;
        }
    }

}
