/*
 * Acts as the session facade of the meeting SDK. It owns one LiveSessionInteractor, starts or
 * joins a meet through it, and turns its live-session, roster and sharing callbacks into calls on
 * the listeners the app registered. Feature providers for VoIP, video, telephony, chat, screen
 * share, file presenting and recording are created lazily on first request, cached in fields, and
 * handed the same SDK and interactor. VoIP, screen share and file presenting providers drop
 * themselves from the cache when they report that they stopped, so the next getter builds a fresh
 * one. cleanup releases the interactor, clears the SDK reference and tears down every cached
 * provider, after which the null-guarded queries return their defaults.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.LiveSessionInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RecordingProvider;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionProvider;
import com.belrazo.meetsdk.TelephonyProvider;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.FilePresentingProviderImpl;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.recording.RecordingProviderImpl;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.screenshare.ScreenShareProviderImpl;
import com.belrazo.meetsdk.telephony.TelephonyProviderImpl;
import com.belrazo.meetsdk.video.MxVideoProviderImp;

import java.util.List;

/**
 * Implements the interactor's three listener interfaces itself, so this one instance receives the
 * live-session, roster and sharing events from the interactor it registers with in init.
 */
public class MxSessionProviderImpl
        implements LiveSessionInteractor.OnLiveSessionEventListener, LiveSessionInteractor.OnSessionRosterEventsListener,
        LiveSessionInteractor.OnSharingStatusListener, MxSessionProvider {

    private static final String TAG = MxSessionProviderImpl.class.getSimpleName();
    /**
     * Null after cleanup; most methods check it and fall back to a default value or a local log
     * when it is null.
     */
    private LiveSessionInteractor liveSessionInteractor;
    private MxBinderSdk binderSdk;
    /**
     * Kept for the providers whose constructors or init take a Context: audio, video, screen share
     * and file presenting.
     */
    private Context context;

    /**
     * Set by joinSession, even when the join is rejected; the event forwarders check it for null
     * because events may arrive before a join or after the app passed null.
     */
    private SessionProvider.OnSessionEventListener sessionEventsListener;
    private SessionProvider.OnRosterEventsListener rosterEventsListener;
    /**
     * Separate from sessionEventsListener; onSessionEnded notifies both, the session listener
     * first.
     */
    private MxSessionProvider.OnLifeCycleEventListener lifeCycleEventListener;
    private MxSessionProvider.OnRosterRoleChangedListener rosterRoleChangedListener;
    /**
     * Guards onSessionUpdated so onSessionUpToDate reaches the listener only once; it is reset
     * only in init, which runs from the constructor, so that once is per instance, not per join.
     */
    private boolean isMeetInfoUpdated;

    // Providers
    private MxVoipProvider voipProvider;
    private MxScreenShareProvider screenShareProvider;
    private MxFilePresentingProvider filePresentingProvider;
    private RecordingProviderImpl recordingProvider;
    /**
     * Telephony and recording providers are cleared only by cleanup; no provider callback resets
     * them.
     */
    private TelephonyProvider telephonyProvider;
    private VideoProvider videoProvider;
    private ChatProvider chatProvider;

    /**
     * The interactor is created and registered here, so the instance is ready for joinSession as
     * soon as construction returns.
     */
    public MxSessionProviderImpl(@NonNull Context context, @NonNull MxBinderSdk binderSdk) {
        this.context = context;
        init(binderSdk);
    }

    /**
     * Order matters: the interactor must exist before init registers this object with it, and the
     * sharing listener is then attached to that same interactor.
     */
    private void init(@NonNull MxBinderSdk sdk) {
        Log.w(TAG, "init");
        this.binderSdk = sdk;
        this.isMeetInfoUpdated = false;
        liveSessionInteractor = new LiveSessionInteractorImpl();
        // This instance is passed twice, once as the live-session event listener and once as the
        // roster listener.
        liveSessionInteractor.init(sdk, this, this);
        liveSessionInteractor.setOnSharingStatusListener(this);
    }

    /**
     * Logs to the server first, while the interactor still exists to carry the message, then
     * releases the interactor and the SDK before tearing down the providers. Afterwards
     * getVoipProvider, getTelephonyProvider and getRecordingProvider return null because both
     * references are gone.
     */
    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        postServerLog(TAG, "cleanup");
        if (liveSessionInteractor != null) {
            liveSessionInteractor.cleanup();
            liveSessionInteractor = null;
        }
        binderSdk = null;
        clearComponentsBeforeFinish();
    }


    /**
     * Wraps a plain SessionConfig in an MxSessionConfig and delegates, so both entry points share
     * one set of branch rules.
     */
    @Override
    public void joinSession(SessionProvider.SessionConfig sessionConfig, @NonNull final ApiCallback<String> callback,
                            @NonNull SessionProvider.OnSessionEventListener eventsListener,
                            @NonNull SessionProvider.OnRosterEventsListener rosterEvtListener) {
        Log.w(TAG, "joinSession with SessionConfig");
        MxSessionProvider.MxSessionConfig mxSessionConfig = new MxSessionProvider.MxSessionConfig(sessionConfig);
        joinSession(mxSessionConfig, callback, eventsListener, rosterEvtListener);
    }

    /**
     * Chooses one of four paths: it rejects with error code 1 when eventsListener is null, starts
     * a new meet when sessionId is empty, and otherwise joins the existing meet by sessionId.
     * Starting prefers meetBinderId, the only path that passes autoRecordEnabled, then
     * originalBinderId, then the topic alone. For example, a config with an empty sessionId, an
     * empty meetBinderId and an originalBinderId set calls startMeet(topic, originalBinderId, cb).
     * config must not be null, since its fields are read directly.
     */
    @Override
    public void joinSession(MxSessionProvider.MxSessionConfig config, final ApiCallback<String> callback,
                            SessionProvider.OnSessionEventListener eventsListener,
                            SessionProvider.OnRosterEventsListener rosterEvtListener) {
        Log.w(TAG, "joinSession config=" + config);
        postServerLog(TAG, "joinSession config=" + config + " callback=" + callback);
        // Listeners are stored before validation, so even a rejected call replaces any listeners
        // kept from an earlier join.
        sessionEventsListener = eventsListener;
        rosterEventsListener = rosterEvtListener;
        if (sessionEventsListener == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1, "Invalid Listeners"));
            } else {
                Log.e(TAG, "joinSession sessionEventListener is null!");
            }
        } else if (TextUtils.isEmpty(config.sessionId)) {
            // Only when "sessionId" is empty, we need start meet.
            Log.d(TAG, "joinSession(), auto start recording");
            if (!TextUtils.isEmpty(config.meetBinderId)) {
                Log.d(TAG, "joinSession(), auto start recording");
                liveSessionInteractor.startMeet(config.topic, config.meetBinderId, config.autoRecordEnabled,
                        new Interactor.Callback() {
                            @Override
                            public void onCompleted(Object result) {
                                // The interactor reports the session key as its result object, so
                                // the cast expects a String; that key is what the caller receives.
                                handleSessionKey((String) result);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (callback != null) {
                                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                                } else {
                                    Log.e(TAG, "Session failed to start code" + errorCode + " message=" + message);
                                }
                            }

                            private void handleSessionKey(String sessionKey) {
                                if (callback != null) {
                                    callback.onCompleted(sessionKey);
                                }
                                // Only this meetBinderId path and the joinMeet path post a success
                                // line to the server log.
                                postServerLog(TAG, "Session is started sessionKey=" + sessionKey);
                            }
                        });
            } else if (!TextUtils.isEmpty(config.originalBinderId)) {
                // This overload takes no auto-record flag, so autoRecordEnabled has no effect on
                // this path.
                liveSessionInteractor.startMeet(config.topic, config.originalBinderId,
                        new Interactor.Callback() {
                            @Override
                            public void onCompleted(Object result) {
                                handleSessionKey((String) result);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (callback != null) {
                                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                                }
                            }

                            private void handleSessionKey(String sessionKey) {
                                if (callback != null) {
                                    callback.onCompleted(sessionKey);
                                }
                            }
                        });
            } else {
                // Used when neither binder id is set: the meet is started from the topic only.
                liveSessionInteractor.startMeet(config.topic, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object result) {
                        handleSessionKey((String) result);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, message));
                        }
                    }

                    private void handleSessionKey(String sessionKey) {
                        if (callback != null) {
                            callback.onCompleted(sessionKey);
                        }
                    }
                });
            }
        } else {
            // A non-empty sessionId means an existing meet; the id goes to joinMeet and the key it
            // returns is passed back to the caller.
            liveSessionInteractor.joinMeet(config.sessionId, new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    handleSessionKey((String) result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                    } else {
                        Log.w(TAG, "joinMeet failed code=" + errorCode + " message=" + message);
                    }

                }

                private void handleSessionKey(String sessionKey) {
                    if (callback != null) {
                        callback.onCompleted(sessionKey);
                    }
                    postServerLog("[SessionProvider]", "Session is joined sessionKey=" + sessionKey);
                }
            });

        }
    }


    /**
     * Does not wait for leaveMeet: right after issuing the request it fires the ended events and
     * completes the callback with null, so the outcome of leaveMeet never reaches the caller.
     * Without an interactor it still completes the callback and fires onSessionEnded.
     */
    @Override
    public void leaveSession(final ApiCallback<Void> callback) {
        Log.w(TAG, "leaveSession callback=" + callback);
        if (liveSessionInteractor != null) {
            postServerLog(TAG, "leaveSession callback=" + callback);
            liveSessionInteractor.leaveMeet(new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    handleResult((Boolean) result);
                }

                @Override
                public void onError(int errorCode, String message) {

                }

                private void handleResult(Boolean result) {

                }
            });
            // In this branch listeners hear about the end before the callback completes; in the
            // branch without an interactor the order is reversed.
            onSessionEnded();
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }
            Log.w(TAG, "leaveSession, session isn't in progress, don't leave session!");
            onSessionEnded();
        }
    }

    /**
     * Unlike leaveSession, the callback and onSessionEnded run only after the interactor confirms
     * the end. On error the callback fails with the reported code and the session is not reported
     * as ended. When no interactor exists, nothing is called back.
     */
    @Override
    public void endSession(final ApiCallback<Void> callback) {
        if (liveSessionInteractor != null) {
            postServerLog(TAG, "endSession callback=" + callback);
            liveSessionInteractor.endMeet(new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    handleResult((Boolean) result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onSessionLeaveFailed, code=" + errorCode + " message=" + message);
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                    }
                }

                // The callback completes before onSessionEnded, so the caller sees success before
                // the listeners are told that the session ended.
                private void handleResult(Boolean result) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    onSessionEnded();
                }
            });
        } else {
            Log.w(TAG, "endSession, session isn't in progress!");
        }
    }

    /**
     * Returns an empty string, not null, when there is no interactor, while getSessionId returns
     * null in that case.
     */
    @Override
    public String getSessionTopic() {
        return liveSessionInteractor != null ? liveSessionInteractor.getSessionTopic() : "";
    }

    @Override
    public void setOnLifeCycleEventListener(MxSessionProvider.OnLifeCycleEventListener listener) {
        this.lifeCycleEventListener = listener;
    }

    @Override
    public void setOnRosterRoleChangedListener(MxSessionProvider.OnRosterRoleChangedListener listener) {
        this.rosterRoleChangedListener = listener;
    }

    @Override
    public String getSessionId() {
        return liveSessionInteractor != null ? liveSessionInteractor.getSessionKey() : null;
    }

    /**
     * This and the other readiness checks below report false once the interactor is gone.
     */
    @Override
    public boolean isAudioConfReady() {
        return liveSessionInteractor != null ? liveSessionInteractor.isAudioConfReady() : false;
    }

    @Override
    public boolean isVideoConfReady() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isVideoConfReady();
    }

    @Override
    public boolean isScreenShareConfReady() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isScreenShareConfReady();
    }

    /**
     * Null when the interactor is gone.
     */
    @Override
    public Participant getMyRoster() {
        return liveSessionInteractor == null ? null : liveSessionInteractor.getMyRoster();
    }

    /**
     * Returns null without an SDK or interactor, for example after cleanup. Otherwise it creates
     * the audio provider once, wires it to the shared SDK and interactor, and caches it until the
     * provider reports that VoIP was left.
     */
    @Override
    public VoipProvider getVoipProvider() {
        Log.w(TAG, "getVoipProvider mAudioProvider=" + this.voipProvider);
        if (binderSdk == null || liveSessionInteractor == null) {
            Log.e(TAG, "getVoipProvider no BinderSdk");
            return null;
        }
        if (this.voipProvider == null) {
            postServerLog(TAG, "getVoipProvider createProvider");
            this.voipProvider = new AudioProviderImpl(context);
            this.voipProvider.initWith(binderSdk, liveSessionInteractor);
            // When VoIP is left, the provider is cleaned up and dropped, so a later call builds a
            // fresh one instead of reusing a finished instance.
            this.voipProvider.setOnLeftListener(new MxVoipProvider.OnVoipLeftListener() {
                @Override
                public void onVoipLeft(VoipProvider voipProvider) {
                    postServerLog(TAG, "onVoipLeft");
                    resetVoipProvider();
                }
            });
        }
        return this.voipProvider;
    }


    /**
     * Creates and caches the video provider on the first call; unlike getVoipProvider, it passes
     * the current SDK and interactor references to initWith without checking them.
     */
    @Override
    public VideoProvider getVideoProvider() {
        Log.d(TAG, "getVideoProvider mVideoProvider=" + videoProvider);
        if (videoProvider == null) {
            // The field is typed as VideoProvider, so the cast is needed to reach initWith on the
            // concrete class.
            videoProvider = new MxVideoProviderImp(context);
            ((MxVideoProviderImp) videoProvider).initWith(binderSdk, liveSessionInteractor);
        }
        return videoProvider;
    }

    /**
     * Cached until cleanup; no provider callback clears it, so one instance serves the whole
     * session.
     */
    @Override
    public TelephonyProvider getTelephonyProvider() {
        if (binderSdk == null || liveSessionInteractor == null) {
            Log.e(TAG, "getTelephonyProvider invalid internal SDK or Session Object!");
            return null;
        }
        if (this.telephonyProvider == null) {
            this.telephonyProvider = new TelephonyProviderImpl(binderSdk, liveSessionInteractor);
        }

        return this.telephonyProvider;

    }

    /**
     * Created once with the current SDK and interactor and kept until cleanup, which calls the
     * concrete class's cleanup.
     */
    @Override
    public ChatProvider getChatProvider() {
        Log.w(TAG, "getChatProvider mChatProvider=" + chatProvider);
        if (chatProvider == null) {
            chatProvider = new ChatProviderImpl(binderSdk, liveSessionInteractor);
        }
        return chatProvider;

    }

    /**
     * The lifecycle listener is registered before init is called, so a reported stop resets the
     * cached provider and the next call builds a new one.
     */
    @Override
    public ScreenShareProvider getScreenShareProvider() {
        Log.d(TAG, "getScreenShareProvider mSShareProvider=" + screenShareProvider);
        if (this.screenShareProvider == null) {
            postServerLog(TAG, "getScreenShareProvider create Provider");
            this.screenShareProvider = new ScreenShareProviderImpl(context, binderSdk, liveSessionInteractor);
            this.screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
                @Override
                public void onScreenShareStopped() {
                    Log.w(TAG, "onScreenShareStopped");
                    postServerLog(TAG, "onScreenShareStopped");
                    resetScreenShareProvider();
                }
            });
            if (this.screenShareProvider != null) {
                this.screenShareProvider.init();
            }
        }

        return this.screenShareProvider;
    }

    /**
     * Follows the same pattern as getScreenShareProvider: the stop listener is registered before
     * init, and a reported stop drops the cached provider.
     */
    @Override
    public FilePresentingProvider getFilePresentingProvider() {
        if (this.filePresentingProvider == null) {
            this.filePresentingProvider = new FilePresentingProviderImpl(context, binderSdk, liveSessionInteractor);
            this.filePresentingProvider.setLifecycleListener(new MxFilePresentingProvider.OnLifecycleEventListener() {
                @Override
                public void onFilePresentingStopped() {
                    Log.w(TAG, "onFilePresentingStopped");
                    resetFileShareProvider();
                }
            });
            if (this.filePresentingProvider != null) {
                this.filePresentingProvider.init();
            }
        }
        return this.filePresentingProvider;
    }

    /**
     * Uses the same guard as getTelephonyProvider; the recording provider is cached until cleanup.
     */
    @Override
    public RecordingProvider getRecordingProvider() {
        if (binderSdk == null || liveSessionInteractor == null) {
            Log.e(TAG, "getTelephonyProvider invalid internal SDK or Session Object!");
            return null;
        }
        if (this.recordingProvider == null) {
            this.recordingProvider = new RecordingProviderImpl(binderSdk, liveSessionInteractor);
        }

        return this.recordingProvider;
    }

    @Override
    public boolean isFilePresenting() {
        return liveSessionInteractor != null ? liveSessionInteractor.isFileShareStarted() : false;
    }

    @Override
    public boolean isScreenSharing() {
        return liveSessionInteractor != null ? liveSessionInteractor.isScreenShareStarted() : false;
    }

    /**
     * Maps the interactor's integer state through RecordingStatus.valueOf and treats every status
     * other than STOPPED as recording.
     */
    @Override
    public boolean isSessionRecording() {
        if (liveSessionInteractor != null) {
            int state = liveSessionInteractor.getRecordingState();
            RecordingProvider.RecordingStatus recState = RecordingProvider.RecordingStatus.valueOf(state);
            if (recState != RecordingProvider.RecordingStatus.STOPPED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts pages: 0 pages gives false, 2 or more give true, and exactly 1 gives true only if
     * that page is not the screen-share page. For example, a session whose only page is the screen
     * share returns false.
     */
    @Override
    public boolean hasFilesToSave() {
        if (liveSessionInteractor != null) {
            if (liveSessionInteractor.getAllPages().size() == 1) {
                // A lone page that is only the screen-share page holds nothing to save.
                return !((BinderPage) liveSessionInteractor.getAllPages().get(0)).isScreenShare();
            } else if (liveSessionInteractor.getAllPages().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null, not an empty list, when the interactor is gone.
     */
    @Override
    public List<EntityBase> getAllPages() {
        return liveSessionInteractor != null ? liveSessionInteractor.getAllPages() : null;
    }

    @Override
    public BinderObject getBinderObject() {
        return liveSessionInteractor != null ? liveSessionInteractor.getBinderObject() : null;
    }


    /**
     * This and the interactor events below log to the server and forward only when the matching
     * listener is set; with no listener the event is dropped.
     */
    @Override
    public void onSessionTimeElapsed(long timeInSeconds) {
        postServerLog(TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
        if (sessionEventsListener != null) {
            sessionEventsListener.onSessionTimeElapsed(this, timeInSeconds);
        }
    }

    /**
     * The first update with a listener set calls onSessionUpToDate and sets the flag, and later
     * updates only log. If no listener is set yet, the flag stays false, so the next update after
     * a join still notifies.
     */
    @Override
    public void onSessionUpdated() {
        postServerLog(TAG, "onSessionUpdated mIsMeetInfoUpdated=" + isMeetInfoUpdated);
        Log.w(TAG, "onSessionUpdated");
        if (sessionEventsListener != null && !isMeetInfoUpdated) {
            sessionEventsListener.onSessionUpToDate(this);
            isMeetInfoUpdated = true;
        }
    }

    /**
     * Also called directly by leaveSession and endSession, not only by the interactor. The session
     * listener is told first, then the lifecycle listener.
     */
    @Override
    public void onSessionEnded() {
        Log.w(TAG, "onSessionEnded");
        postServerLog(TAG, "onSessionEnded ");
        if (sessionEventsListener != null) {
            sessionEventsListener.onSessionEnded(this);
        }
        if (lifeCycleEventListener != null) {
            lifeCycleEventListener.onSessionEnded();
        }
    }


    @Override
    public void onSessionExpired() {
        Log.w(TAG, "onSessionExpired");
        postServerLog(TAG, "onSessionExpired ");
        if (sessionEventsListener != null) {
            sessionEventsListener.onSessionExpired(this);
        }
    }

    /**
     * The VoIP provider, if one exists, is notified before the app's session listener.
     */
    @Override
    public void onSessionDisconnected() {
        postServerLog(TAG, "onSessionDisconnected ");
        if (voipProvider != null) {
            voipProvider.onSessionDisconnected();
        }
        if (sessionEventsListener != null) {
            sessionEventsListener.onSessionDisconnected(this);
        }
    }

    @Override
    public void onSessionReconnected() {
        postServerLog(TAG, "onSessionReconnected ");
        if (voipProvider != null) {
            voipProvider.onSessionReconnected();
        }
        if (sessionEventsListener != null) {
            sessionEventsListener.onSessionReconnected(this);
        }
    }

    /**
     * The raw state is converted to a RecordingStatus the same way isSessionRecording converts it.
     */
    @Override
    public void onSessionRecordStateChanged(int state) {
        postServerLog(TAG, "onSessionRecordStateChanged state=" + state);
        if (sessionEventsListener != null) {
            sessionEventsListener.onSessionRecordStatusChanged(RecordingProvider.RecordingStatus.valueOf(state));
        }
    }

    /**
     * Role changes go only to the listener set through setOnRosterRoleChangedListener, not to the
     * roster listener given at join.
     */
    @Override
    public void onPresenterChanged() {
        postServerLog(TAG, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onPresenterChanged();
        }
    }

    @Override
    public void onHostChanged() {
        postServerLog(TAG, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onHostChanged();
        }
    }

    /**
     * Tears down every cached provider; each reset skips cleanup when its field is null, so this
     * works even when some providers were never created.
     */
    private void clearComponentsBeforeFinish() {
        Log.w(TAG, "clearComponentsBeforeFinish");
        postServerLog(TAG, "clearComponentsBeforeFinish ");
        resetVideoProvider();
        resetChatProvider();
        resetTelephonyProvider();
        resetVoipProvider();
        resetScreenShareProvider();
        resetFileShareProvider();
        resetRecordingProvider();
    }


    @Override
    public void onRosterEnter(Participant roster) {
        postServerLog(TAG, "onRosterEnter participant=" + roster);
        if (rosterEventsListener != null) {
            rosterEventsListener.onRosterEnter(roster);
        }
    }

    @Override
    public void onRosterUpdate(Participant roster) {
        postServerLog(TAG, "onRosterUpdate participant=" + roster);
        if (rosterEventsListener != null) {
            rosterEventsListener.onRosterUpdate(roster);
        }
    }

    /**
     * Besides the app listener, the video provider is told about the departed participant, but
     * only if one was already created.
     */
    @Override
    public void onRosterLeft(Participant roster) {
        postServerLog(TAG, "onRosterLeft participant=" + roster);
        if (rosterEventsListener != null) {
            rosterEventsListener.onRosterLeft(roster);
        }
        if (videoProvider != null) {
            ((MxVideoProviderImp) videoProvider).onRosterLeft(roster);
        }

    }

    /**
     * False when the interactor is gone.
     */
    @Override
    public boolean isHost() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isHost();
    }

    @Override
    public boolean isPresenter() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isPresenter();
    }

    /**
     * Anyone who is not host counts as an attendee, including a presenter who is not host.
     */
    @Override
    public boolean isAttendee() {
        return !isHost();
    }

    /**
     * May return null after cleanup.
     */
    @Override
    public LiveSessionInteractor getLiveSessionInteractor() {
        return this.liveSessionInteractor;
    }

    /**
     * Without an interactor the message goes only to the local error log and is not sent to the
     * server.
     */
    @Override
    public void postServerLog(String moduleName, String message) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.postServerLog(moduleName, message);
        } else {
            Log.e(TAG, "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
        }
    }

    /**
     * Requires a live interactor, since it is used here without a null check.
     */
    @Override
    public void setHostTo(Participant participant) {
        postServerLog(TAG, "setHostTo participant=" + participant);
        liveSessionInteractor.setHostTo(participant, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleResult((Boolean) result);
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            private void handleResult(Boolean result) {

            }
        });
    }

    /**
     * Like setHostTo, this requires a live interactor.
     */
    @Override
    public void setPresenterTo(Participant participant) {
        postServerLog(TAG, "setPresenterTo participant=" + participant);
        liveSessionInteractor.setPresenterTo(participant, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleResult((Boolean) result);
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            private void handleResult(Boolean result) {

            }
        });
    }

    /**
     * Without an interactor the callback fails at once with error code 2; otherwise the callback
     * runs after the interactor answers.
     */
    @Override
    public void reclaimHost(final ApiCallback<Void> callback) {
        if (liveSessionInteractor == null) {
            Log.e(TAG, "reclaimHost mLiveSessionInteractor is null");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initialized!"));
            }
            return;
        }
        postServerLog(TAG, "reclaimHost ");
        liveSessionInteractor.reclaimHost(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleResult((Boolean) result);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onCompleted(null);
                } else {
                    Log.e(TAG, "reclaimHost onError code=" + errorCode + " message=" + message);
                }
            }

            private void handleResult(Boolean result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });

    }

    /**
     * Passes the caller's callback straight to the interactor; without an interactor nothing is
     * done and the callback is never invoked.
     */
    @Override
    public void IsSameUser(
            SessionRoster roster1,
            SessionRoster roster2,
            final Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.sameUser(roster1, roster2, callback);
        }
    }

    /**
     * Reached both from cleanup and from the provider's own left callback; the null check makes a
     * second call do nothing.
     */
    private void resetVoipProvider() {
        Log.w(TAG, "resetVoipProvider mAudioProvider=" + voipProvider);
        if (voipProvider != null) {
            voipProvider.cleanup();
            voipProvider = null;
        }
    }

    private void resetChatProvider() {
        if (chatProvider != null) {
            ((ChatProviderImpl) chatProvider).cleanup();
            chatProvider = null;
        }
    }

    /**
     * The telephony provider is only dropped, with no cleanup call.
     */
    private void resetTelephonyProvider() {
        if (telephonyProvider != null) {
            telephonyProvider = null;
        }
    }

    /**
     * The field is cleared even when it was already null.
     */
    private void resetVideoProvider() {
        Log.d(TAG, "resetVideoProvider mVideoProvider=" + videoProvider);
        if (videoProvider != null) {
            ((MxVideoProviderImp) videoProvider).cleanup();
        }
        videoProvider = null;
    }

    private void resetScreenShareProvider() {
        Log.d(TAG, "resetScreenShareProvider mSShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            screenShareProvider.cleanup();
        }
        screenShareProvider = null;
    }

    private void resetFileShareProvider() {
        Log.d(TAG, "resetFileShareProvider mFilePresentingProvider=" + filePresentingProvider);
        if (filePresentingProvider != null) {
            filePresentingProvider.cleanup();
            filePresentingProvider = null;
        }
    }

    private void resetRecordingProvider() {
        if (recordingProvider != null) {
            recordingProvider.cleanup();
        }
        recordingProvider = null;
    }

    /**
     * A presenter's own share state changes are only logged. Other participants' listeners hear
     * only the Started state, so stops and other states are not forwarded. This needs a non-null
     * interactor, since isPresenter is read without a check.
     */
    @Override
    public void onScreenShareStateChanged(ScreenShareProvider.ScreenShareStatus state) {
        Log.d(TAG, "onScreenShareStateChanged mLiveSessionInteractor=" + liveSessionInteractor);
        postServerLog(TAG, "onScreenShareStateChanged  state=" + state + " mOnSessionEventsListener=" + sessionEventsListener);
        if (liveSessionInteractor.isPresenter()) {
            Log.w(TAG, "onScreenShareStateChanged ");
        } else if (state == ScreenShareProvider.ScreenShareStatus.Started && sessionEventsListener != null) {
            sessionEventsListener.onScreenShareStarted(this);
        }
    }

    /**
     * Only starts are forwarded; a stop is logged and dropped.
     */
    @Override
    public void onFileShareStateChanged(boolean isStart) {
        Log.w(TAG, "onFileShareStateChanged isStart=" + isStart);
        postServerLog(TAG, "onFileShareStateChanged  mOnSessionEventsListener=" +
                sessionEventsListener + " isStart=" + isStart);
        if (sessionEventsListener != null && isStart) {
            sessionEventsListener.onFileShareStarted(this);
        }
    }

    /**
     * Null until a screen share provider exists, and again after it has been reset.
     */
    @Override
    public Bitmap getMonitorBitmap() {
        return screenShareProvider != null ? screenShareProvider.getMonitorBitmap() : null;
    }

}
