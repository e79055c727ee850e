/*
 * Coordinates one live meeting for the app through a process-wide instance that createInst builds
 * once and getInst returns. Starting or joining first fetches capability data, then joins the SDK
 * session with this class's session and roster listeners, and then chat is joined. SDK callbacks
 * for roster, VoIP, chat, recording, screen sharing, file presenting and annotation are turned
 * into MxMeetBusProvider events for the UI, and toasts for others' activity are shown directly.
 * Per-meet state (participants, QoS, video view, flags, tags, unread count, wake lock) builds up
 * during the session and is cleared by resetMeetState when the session ends. Most methods look up
 * the current providers through MeetClient each time and do nothing, or report error code 2, when
 * no session exists.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.MXUIMeetTagConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.hardware.AudioRouteCallback;
import com.belrazo.binder.ui.hardware.AudioRouteUtil;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RecordingProvider;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.SessionProvider;
import com.belrazo.meetsdk.TelephonyProvider;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxClientImpl;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements AudioRouteCallback so the AudioRouteUtil created in the constructor can call onNoise
 * and onQuiet while VoIP is joined; joinAudio registers this object as that callback after the
 * audio route helper is initialised.
 */
public class LiveMeetManager implements AudioRouteCallback {

    private static final Logger logger = LoggerFactory.getLogger(LiveMeetManager.class);

    private static final String tag = LiveMeetManager.class.getSimpleName();

    /**
     * Stays null until createInst runs; the static helpers (isMeetInProgress, isMeetRunning,
     * leaveMeet, endMeet) check it or return false, but joinCall and getInst assume it is set.
     */
    private static LiveMeetManager instance;

    private Application application;

    /**
     * Set to true by turnOnMyVideo as soon as the camera request is sent, back to false on a
     * failed turn-on, on turnOffMyVideo and in resetMeetState; checkToJoinOrLeaveVideo reads it to
     * keep video joined while only our own camera is on.
     */
    private boolean myVideoStarted;

    /**
     * Set to true after each successful start or join and cleared by resetMeetState; this class
     * only stores it and exposes it through isFirstJoin.
     */
    private boolean firstJoin;

    /**
     * Created lazily by joinVideo and registered as the video provider's listener; leaveVideo and
     * resetMeetState detach its owner view and drop the reference so the next joinVideo builds a
     * fresh one.
     */
    private MXMainScreenView videoScreenView;

    /**
     * Per-meet overrides set through setMeetFlags; when null, isAudioOn falls back to the global
     * feature config and isVideoOn returns false. resetMeetState sets it back to null.
     */
    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;

    /**
     * Taken from the application context when the instance is built; it is only used to check for
     * a wired headset before joinAudio forces the speaker on.
     */
    private AudioManager audioManager =
            (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);

    /**
     * Filled by onRosterEnter, shrunk by onRosterLeft and emptied by resetMeetState.
     * isOtherVideoStarted and getMyRoster iterate it under rosterLock; getAllParticipants hands
     * out this same list object.
     */
    private List<Participant> participants = new ArrayList<>();
    /**
     * Latest VoIP quality report per participant id; each update overwrites the previous entry for
     * that id, and the map is cleared when the session ends.
     */
    private HashMap<String, VoipProvider.VoipQoSData> qosByParticipantId = new HashMap<>();
    private Object rosterLock = new Object();

    /**
     * True only when the instance exists and the meet client currently has a session provider, so
     * it turns false as soon as the SDK drops the session even if resetMeetState has not run yet.
     */
    public static boolean isMeetInProgress() {
        return instance != null && instance.getSessionProvider() != null;
    }

    /**
     * Reports the outcome of the startMeet and startScheduledMeet family; local validation
     * failures in startScheduledMeet use error code 0, SDK failures pass the SDK's code and
     * message.
     */
    public interface OnMeetStartCallback {
        void onMeetStarted(String sessionId);

        void onMeetStartFailed(int errorCode, String message);
    }

    /**
     * Reports the outcome of joinMeetById and joinScheduledMeet; error code 0 means another meet
     * was already in progress, other codes come from the capability fetch or the SDK.
     */
    public interface OnMeetJoinCallback {
        void onMeetJoined(String sessionId);

        void onMeetJoinFailed(int errorCode, String message);
    }

    /**
     * 离开会议
     *
     * @return 正常处理返回true，当前是Host或没有会议返回false
     */
    public static boolean leaveMeet() {
        // Only an attendee leaves; a host is refused here and must use endMeet. The request is
        // asynchronous, so true means the leave was sent, and its outcome is only logged.
        if (isMeetInProgress() && !instance.isHost()) {
            MxSessionProvider sessionProvider = getInst().getSessionProvider();
            sessionProvider.leaveSession(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    logger.debug("Leave meet success!");
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("Leave meet failed: error = " + error);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 结束会议
     *
     * @return 如果当前是Host，正常处理返回true，不是Host，返回false
     */
    public static boolean endMeet() {
        // Only a host ends the session for everyone; for attendees this returns false without
        // sending anything. As with leaveMeet, true means the request was sent and the SDK result
        // is only logged.
        if (isMeetInProgress() && instance.isHost()) {
            MxSessionProvider sessionProvider = getInst().getSessionProvider();
            sessionProvider.endSession(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    logger.debug("End meet success!");
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("End meet failed: error = " + error);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Picks the call by the current role: a host ends the meet, anyone else leaves it. With no
     * meet in progress it logs a warning and returns false.
     */
    public static boolean leaveOrEndMeet() {
        if (isMeetInProgress()) {
            if (instance.isHost()) {
                return endMeet();
            } else {
                return leaveMeet();
            }
        } else {
            logger.warn("No meet in progress so nothing happens.");
            return false;
        }
    }

    public static LiveMeetManager getInst() {
        return instance;
    }

    /**
     * Rejects a null application, then uses a check-lock-check so only the first call builds the
     * instance; later calls with another application are ignored and keep the first one.
     */
    public static void createInst(Application app) throws Exception {
        if (app == null) {
            throw new IllegalArgumentException("<app> must not be null!");
        }
        if (instance == null) {
            synchronized (LiveMeetManager.class) {
                if (instance == null) {
                    instance = new LiveMeetManager(app);
                }
            }
        }
    }

    /**
     * Static entry point for joining by session id; createInst must have been called first because
     * getInst is used without a null check.
     */
    public static void joinCall(String sessionId, OnMeetJoinCallback callback) {
        LiveMeetManager.getInst().joinMeetById(sessionId, callback);
    }

    /**
     * Wires three things in order: a client event listener that keeps mIsMeetClientOnline current,
     * an activity monitor that moves screen sharing and the floating view to whichever activity is
     * in front, and the SDK connection through initWithBinderSDK. Failures while setting up the
     * activity monitor are printed and swallowed so the rest of construction still runs.
     */
    protected LiveMeetManager(Application app) {
        this.application = app;
        MeetClient.getClient()
                .setOnClientEventListener(new MeetClient.OnClientEventListener() {

                    @Override
                    public void onConnected(MeetClient client) {
                        mIsMeetClientOnline = true;
                    }

                    @Override
                    public void onDisconnected(MeetClient client, SessionError error) {
                        Log.e(tag, "onDisconnected error=" + error);
                        mIsMeetClientOnline = false;
                    }
                });

        try {
            MxActivityMonitor.getInstance().initialize(app);
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {
                        @Override
                        public void onActivityChanged(boolean isBackground, Activity topActivity) {
                            // Acts only when an activity comes to the foreground during a meet.
                            // Screen sharing is retargeted to the new activity's decor view so the
                            // shared content follows what the user sees; the floating view is
                            // hidden over the splash activity and otherwise re-shown only if it
                            // was already in float mode.
                            if (!isBackground && topActivity != null && isMeetInProgress()) {
                                if (isScreenSharingStarted()) {
                                    getScreenShareProvider().updateTargetView(topActivity.getWindow().getDecorView());
                                }
                                if (isWhiteListActivityToHideFloatView(topActivity)) {
                                    MeetFloatingViewMgr.getInstance().hideFloatView();
                                } else {
                                    if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
                                        MeetFloatingViewMgr.getInstance().showFloatView();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAppStateChanged(boolean isBackground, Activity topActivity) {
                            // Unlike onActivityChanged, returning to the foreground shows the
                            // floating view without checking float mode, as long as the top
                            // activity is not the splash activity; going to the background always
                            // hides it.
                            Log.d(tag, "onAppStateChanged isBackground=" + isBackground);
                            if (!isMeetInProgress())
                                Log.w(tag, "onAppStateChanged there isn't Meet in progress");
                            else {
                                if (isBackground) {
                                    MeetFloatingViewMgr.getInstance().hideFloatView();
                                } else {
                                    if (!isWhiteListActivityToHideFloatView(topActivity)) {
                                        MeetFloatingViewMgr.getInstance().showFloatView();
                                    }
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The connection result is not handled here because both callbacks in initWithBinderSDK
        // are empty; online state changes arrive through the client event listener registered
        // above.
        initWithBinderSDK(true);

        // Created once per instance; joinAudio initialises it when VoIP joins and onVoipLeft
        // deinitialises it, so it is only active during a VoIP session.
        audioRouteUtil = new AudioRouteUtil(ApplicationDelegate.getContext());

    }

    public boolean isHost() {
        // Returns false rather than failing when there is no session, so role checks are safe to
        // call between meets.
        return getSessionProvider() == null ? false : getSessionProvider().isHost();
    }

    public boolean isPresenter() {
        return getSessionProvider() == null ? false : getSessionProvider().isPresenter();
    }

    /**
     * Scans the roster under rosterLock for any participant other than ourselves whose video is
     * broadcasting and stops at the first match; each participant is cast to SessionRoster, so the
     * roster must only hold SessionRoster objects.
     */
    public boolean isOtherVideoStarted() {
        synchronized (rosterLock) {
            boolean bStarted = false;
            for (Participant p : participants) {
                SessionRoster r = (SessionRoster) p;
                if (r.isVideoBroadcasting() && !r.isMyself()) {
                    bStarted = true;
                    break;
                }
            }
            return bStarted;
        }
    }

    public boolean isMyVideoStarted() {
        return myVideoStarted;
    }

    /**
     * Returns null when there is no session or no video provider; otherwise it reports the camera
     * capture source the video provider is using.
     */
    public CameraCapture.E_AVVideoCaptureSource getCaptureSource() {
        MxSessionProvider sessionProvider = getSessionProvider();
        if (sessionProvider == null) return null;

        VideoProvider videoProvider = sessionProvider.getVideoProvider();
        if (videoProvider == null) return null;

        return videoProvider.getCameraCapture().getCaptureSource();
    }

    /**
     * With false nothing happens; with true the client connects using the application context and
     * the SDK instance from SdkFactory. Both result callbacks are empty, so the outcome is not
     * reported to callers.
     */
    protected void initWithBinderSDK(boolean isYes) {
        if (isYes) {
            //初始化
            ((MxClientImpl) MxClientImpl.getClient()).connectWithBinderSdk(application.getApplicationContext()
                    , SdkFactory.getBinderSdk()
                    , new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                        }

                        @Override
                        public void onFailed(SessionError error) {
                        }
                    }
            );
        }
    }

    /**
     * All three startMeet overloads build a fresh config holding the topic and at most one extra
     * setting, then share the capability check and join path in startMeetAfterCapCheck.
     */
    public void startMeet(String topic, final List<String> emails,
                          final OnMeetStartCallback callback) {
        final MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        startMeetAfterCapCheck(config, emails, callback);
    }

    /**
     * The requested auto-record flag is not final: joinMeetSession ANDs it with the auto-recording
     * feature flag, so true becomes false when that feature is off.
     */
    public void startMeet(String topic, final List<String> emails,
                          boolean autoRecordingEnabled, final OnMeetStartCallback callback) {
        final MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecordingEnabled;
        startMeetAfterCapCheck(config, emails, callback);
    }

    /**
     * Same as the plain overload but records the originating binder id in the config for the SDK.
     */
    public void startMeet(String topic, final List<String> emails,
                          String originalBinderId, final OnMeetStartCallback callback) {
        final MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.originalBinderId = originalBinderId;
        startMeetAfterCapCheck(config, emails, callback);
    }

    /**
     * Both the success and error branches of the capability fetch call joinMeetSession with the
     * same config, so a failed fetch never prevents starting a meet; the callback is forwarded
     * unchanged.
     */
    private void startMeetAfterCapCheck(final MxSessionProvider.MxSessionConfig config,
                                        List<String> emails,
                                        final OnMeetStartCallback callback) {
        Interactor.Callback<Void> callback2 = new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                joinMeetSession(config, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                joinMeetSession(config, callback);
            }
        };
        //先获取套餐，无论成功与否都继续加入会议
        UserCapInteractorImpl.getInstance().fetchUserCap(callback2);
    }

    /**
     * Joins through the concrete client with the shared session and roster listeners. On success
     * it sets firstJoin, lets a host write the meet tags, reports the session id to the caller and
     * the customizer listener, and finally joins chat; on failure it first lets UserCapUtil check
     * for a plan-limit code and then reports the error to both. Exceptions thrown while joining
     * are printed and not reported to the callback.
     */
    private void joinMeetSession(final MxSessionProvider.MxSessionConfig config, final OnMeetStartCallback callback) {

        // Example: a caller asks for auto-recording (true) but the feature flag is off (false), so
        // true && false leaves autoRecordEnabled false before the join.
        config.autoRecordEnabled = config.autoRecordEnabled && MXUIFeatureConfig.hasAutoRecording();
        try {
            ((MxClientImpl) MxClientImpl.getClient()).joinSession(config
                    , sessionEventListener
                    , rosterEventsListener
                    , new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            // Set before any callback runs so UI code reacting to onMeetStarted
                            // already sees isFirstJoin() as true.
                            setFirstJoin(true);
                            if (isHost()) {
                                // Only the host writes tags because they describe meeting-wide
                                // restrictions taken from this device's local tag config.
                                createMeetTags();
                            }
                            // The id handed to callbacks comes from the live session provider, not
                            // from the config, because a new meet only gets its id from the SDK.
                            String meetId = MeetClient.getClient().getSessionProvider().getSessionId();
                            if (callback != null) {
                                callback.onMeetStarted(meetId);
                            }

                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener().onStartMeetDone(meetId, getMeetUrl());
                            }

                            // Chat listening starts after the callbacks so the unread counter only
                            // counts messages from the joined session.
                            joinChat();
                        }

                        @Override
                        public void onFailed(SessionError error) {

                            //检查错误码是否是超过套餐限定的错误，如果是的话，提示UI
                            UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                            if (callback != null) {
                                callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
                            }

                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener().onStartMeetFailed(error.getErrorCode(), error.getErrorMessage());
                            }
                        }
                    });

            // set session role change listener.
            if (getSessionProvider() != null) {
                ((MxSessionProvider) getSessionProvider()).setOnRosterRoleChangedListener(rosterRoleChangedListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the meet binder, loads it to read its auto-record option, and then starts the meet
     * with the binder's name as topic and its id as meetBinderId. The interactor is cleaned up on
     * both load success and failure; the other binder callbacks are not used for this one-shot
     * load.
     */
    public void startScheduledMeet(final UserBinder meet, final OnMeetStartCallback callback) {
        // A null binder or one that is not a meet fails immediately with error code 0 and no
        // network call.
        if (meet == null || !meet.isMeet()) {
            logger.warn("startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                callback.onMeetStartFailed(0, "Meet Binder is invalid!");
            }
        } else {
            // 先加载Meet Binder确定是否开启了“开始会议时自动录制”的选项，再开始会议
            // build the binder interactor
            final BinderInteractor interactor = new BinderInteractorImpl();
            interactor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean upToDate) {
                    logger.info("startScheduledMeet(), auto record enabled? {}",
                            interactor.isMeetAutoRecordingEnabled());
                    // join the meet
                    MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
                    config.topic = meet.getName();
                    config.meetBinderId = meet.getBinderId();
                    config.autoRecordEnabled = interactor.isMeetAutoRecordingEnabled();
                    startMeetAfterCapCheck(config, null, callback);
                    //clean up
                    interactor.cleanup();
                }

                @Override
                public void onBinderLoadFailed(int errorCode, String errorMessage) {
                    logger.error("startScheduledMeet(), meet binder load failed!");
                    interactor.cleanup();
                    if (callback != null) {
                        // Load failures are reported with code 0 and a fixed message; the SDK's
                        // own error code and message are only logged.
                        callback.onMeetStartFailed(0, "Fail to load the MeetBoard!");
                    }
                }

                @Override
                public void onBinderUpToDate() {

                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> members) {

                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {

                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> members) {

                }

                @Override
                public void onBinderThumbnailUpdated() {

                }

                @Override
                public void onBinderUpdated() {

                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long timestamp) {

                }
            });
            // load the binder
            interactor.load(meet);
        }
    }

    /**
     * A null meet is only logged and the callback is not called. If the meet is already running
     * and its session key matches the current meet id, the floating view switches to full screen
     * instead of rejoining; in every other case the join goes through joinMeetById.
     */
    public void joinScheduledMeet(UserBinder meet, final OnMeetJoinCallback callback) {
        if (meet == null) {
            logger.warn("joinScheduledMeet(), <meet> cannot be null!");
        } else {
            if (meet.isMeetStarted()
                    && StringUtils.equals(meet.getSessionKey(), getMeetId())) {
                logger.info("joinScheduledMeet(), the meet has already started, swith to fullscreen.");
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
            } else {
                String sessionKey = meet.getSessionKey();
                joinMeetById(sessionKey, callback);
            }
        }
    }

    /**
     * Refuses with code 0 while any meet is in progress. Otherwise it fetches the session owner's
     * capabilities and only joins once that succeeds; unlike the start path, a failed fetch
     * reports the error and does not join.
     */
    private void joinMeetById(final String sessionKey, final OnMeetJoinCallback callback) {
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetJoinFailed(0, "Another meet is in progress");
            }
        } else {
            Interactor.Callback<Void> callback2 = new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // Joining needs only the session id, so the base SessionConfig is used instead
                    // of the start-time MxSessionConfig.
                    final SessionProvider.SessionConfig config = new SessionProvider.SessionConfig();
                    config.sessionId = sessionKey;
                    try {
                        MeetClient.getClient().joinSession(config
                                , sessionEventListener
                                , rosterEventsListener
                                , new ApiCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void result) {
                                        setFirstJoin(true);

                                        // The customizer listener receives the session key the
                                        // caller passed in, while the callback below gets the id
                                        // reported by the live session provider.
                                        if (MXUICustomizer.getOnStartMeetListener() != null) {
                                            MXUICustomizer.getOnStartMeetListener().onStartMeetDone(sessionKey, getMeetUrl());
                                        }

                                        String sessionId = MeetClient.getClient().getSessionProvider().getSessionId();
                                        callback.onMeetJoined(sessionId);

                                        // As in the start path, chat listening begins only after
                                        // the join has succeeded and the callbacks have run.
                                        joinChat();
                                    }

                                    @Override
                                    public void onFailed(SessionError error) {

                                        if (MXUICustomizer.getOnStartMeetListener() != null) {
                                            MXUICustomizer.getOnStartMeetListener().onStartMeetFailed(error.getErrorCode(), error.getErrorMessage());
                                        }

                                        callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                                        if (UserCapUtil.checkJoinMeetLimitationErrorCode(sessionKey, error.getErrorCode())) {
                                        }
                                    }
                                });
                        // set session role change listener.
                        if (getSessionProvider() != null) {
                            ((MxSessionProvider) getSessionProvider()).setOnRosterRoleChangedListener(rosterRoleChangedListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onMeetJoinFailed(errorCode, message);
                    }
                }
            };
            //先获取会议所有者的套餐，再加入会议
            UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(sessionKey, callback2);
        }
    }

    /**
     * 邀请其他人加入正在进行的会议
     *
     * @param invitees 被邀请人。
     * @param message  邮件中的内容。
     */
    public void invite(InviteesVO invitees,
                       String message,
                       Interactor.Callback<Void> callback) {
        // Without a session this only logs a warning and never calls the callback; it also does
        // nothing when no live-session interactor exists. invitees must be non-null because all
        // five id lists are read from it.
        MxSessionProvider provider = getSessionProvider();
        if (provider == null) {
            logger.warn("invite(), <provider> cannot be null!");
        } else {
            LiveSessionInteractor lsInteractor = provider.getLiveSessionInteractor();
            if (lsInteractor != null) {
                lsInteractor.inviteToMeet(invitees.getEmails()
                        , invitees.getUserIds()
                        , invitees.getUniqueIds()
                        , invitees.getTeamIds()
                        , invitees.getOrgIds()
                        , message
                        , callback);
            }
        }
    }

    public void joinAudio(boolean isMuted) {
        // The mute flag chosen by the caller is applied at join time, which is how restoreVoip
        // brings back the mute state saved before leaving.
        VoipProvider.VoipConfig voipConfig = new VoipProvider.VoipConfig();
        voipConfig.isMuted = isMuted;
        VoipProvider voipProvider = getVoipProvider();
        // With no VoIP provider the whole join is skipped silently and no event is posted.
        if (voipProvider != null) {
            voipProvider.joinVoip(voipConfig
                    , new VoipProvider.OnVoipEventsListener() {

                        @Override
                        public void onVoipLeft(VoipProvider provider) {
                            // The VoIP channel has closed: the proximity wake lock is released,
                            // the UI is told (onAudioLeft), and the audio route helper is stopped.
                            // leaveAudio also posts onAudioLeft itself, right after asking to leave.
                            Log.w(tag, "onVoipLeft");
                            toggleAutoScreenOff(false);

                            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioLeft));

                            // Release the audio route helper
                            if (audioRouteUtil != null)
                                audioRouteUtil.deinit();
                        }

                        @Override
                        public void onVoipStatusChanged(VoipProvider provider) {
                        }

                        // Each report overwrites the stored entry for that participant id, so
                        // getQualityByParticipantId always sees the latest quality; the bus event
                        // carries the whole list as its tag and is only posted for a non-empty
                        // list.
                        @Override
                        public void onParticipantsQoSUpdated(VoipProvider provider,
                                                             List<VoipProvider.VoipQoSData> qosOfParticipants) {
                            // copy to global QoS map.
                            for (VoipProvider.VoipQoSData q : qosOfParticipants) {
                                qosByParticipantId.put(q.participant.getParticipantId(), q);
                            }
                            if (qosOfParticipants != null && !qosOfParticipants.isEmpty()) {
                                MxMeetBusProvider.AudioEvent evt = new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioQualityUpdated);
                                evt.setTag(qosOfParticipants);
                                MxMeetBusProvider.post(evt);
                            }
                        }

                        @Override
                        public void onActiveSpeakers(VoipProvider provider,
                                                     Participant[] speakers) {
                            // Forwards the speaker list to showActiveSpeakers, which turns at most
                            // two names into a toast.
                            showActiveSpeakers(speakers);
                        }
                    }
                    , new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            // onAudioJoined is posted before the speaker change so subscribers
                            // learn about the audio channel before any route update.
                            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioJoined));
                            // The speaker is forced on only when no wired headset is plugged in,
                            // so headset users keep audio in the headset; onSpeakerStatusChanged
                            // is posted only when that switch happens.
                            if (!audioManager.isWiredHeadsetOn()) {
                                AndroidUtils.turnOnSpeaker(ApplicationDelegate.getContext(), true);
                                MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onSpeakerStatusChanged));
                            }

                            if (audioRouteUtil != null) {
                                // The helper is initialised before this object is set as its
                                // callback; from then on onNoise and onQuiet can move audio
                                // between speaker and earpiece.
                                audioRouteUtil.init();
                                audioRouteUtil.setAudioRouteCallback(LiveMeetManager.this);
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            Log.e(tag, "error=" + error);
                            // A join failure is shown to the user as an alert; the SDK error is
                            // only logged and no bus event is posted.
                            MXAlertDialog.showAlert(application,
                                    application.getString(R.string.Cannot_join_voip_now_try_again_later), null);
                        }
                    });
        }
    }

    public void leaveAudio() {
        // Does nothing when no VoIP provider exists; speaker routing and the audio route helper
        // are left to onVoipLeft, which runs when the channel actually closes.
        VoipProvider voipProvider = getVoipProvider();
        if (voipProvider != null) {
            voipProvider.leaveVoip();
            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioLeft));
        }
    }

    @Override
    public void onNoise() {
        // Route switching is one-way per event: noise forces the speaker on and quiet forces it
        // off. Each posts onSpeakerStatusChanged only when the state actually changes.
        if (!AndroidUtils.isSpeakerphoneOn(ApplicationDelegate.getContext())) {
            AndroidUtils.turnOnSpeaker(ApplicationDelegate.getContext(), true);
            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onSpeakerStatusChanged));
        }
    }

    /**
     * Mirror of onNoise: the speaker is turned off only if it is currently on, so repeated quiet
     * reports post no duplicate events.
     */
    @Override
    public void onQuiet() {
        if (AndroidUtils.isSpeakerphoneOn(ApplicationDelegate.getContext())) {
            AndroidUtils.turnOnSpeaker(ApplicationDelegate.getContext(), false);
            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onSpeakerStatusChanged));
        }
    }

    /**
     * 监听会议聊天消息并统计未读数
     */
    public void joinChat() {
        // Installs a listener that counts incoming chat messages into unreadMessageCount; it only
        // acts when a chat provider exists.
        ChatProvider chatProvider = getChatProvider();
        if (chatProvider != null) {
            chatProvider.setOnChatEventListener(new ChatProvider.OnChatEventListener() {

                @Override
                public void onMessagesCreated(ChatProvider provider, List<ChatMessage> msgList) {
                    // Only messages with a known sender other than ourselves raise the unread
                    // count. Example: a batch of three messages, one ours and one with a null
                    // sender, adds exactly 1.
                    if (msgList != null) {
                        for (ChatMessage c : msgList) {
                            Participant sender = c.getSender();
                            if (sender != null && !sender.isMyself()) {
                                unreadMessageCount.incrementAndGet();
                            }
                        }
                    }
                    // The event is posted even when the list is null, so subscribers must handle a
                    // null param1.
                    MxMeetBusProvider.MeetChatEvent evt = new MxMeetBusProvider.MeetChatEvent(MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated);
                    evt.param1 = msgList;
                    MxMeetBusProvider.post(evt);
                }
            });
        }
    }

    public void joinVideo(final ApiCallback<Void> callback) {
        // If video is already joined the callback completes at once; otherwise the screen view is
        // created if needed and set as the provider's listener before joining. When no video
        // provider exists the failure is only logged and the callback is never called, so callback
        // must be non-null but may not hear back.
        if (!isVideoSessionJoined()) {
            VideoProvider videoProvider = getVideoProvider();
            if (videoProvider != null) {
                if (videoScreenView == null) {
                    videoScreenView = new MXMainScreenView(ApplicationDelegate.getContext());
                }
                // The listener must be in place before joinVideo so video events from the join are
                // delivered to the screen view.
                videoProvider.setListener(videoScreenView);
                videoProvider.joinVideo(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(tag, "Fail to join video");
                        callback.onFailed(error);
                    }
                });
            } else {
                Log.e(tag, "JoinVideo failed because video sessionprovider is null");
            }

        } else {
            callback.onCompleted(null);
        }
    }

    /**
     * The screen view is released first, even when no session exists; with no session the method
     * returns without calling the callback.
     */
    public void leaveVideo(ApiCallback<Void> callback) {
        if (videoScreenView != null) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }
        if (MeetClient.getClient().getSessionProvider() == null) {
            Log.e(tag, "leaveVideo,  mSessionProvider is null");
            return;
        }
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.leaveVideo(callback);
        }
    }

    /**
     * The request is asynchronous but myVideoStarted is set right away, so checks made before the
     * camera reports back already treat our video as on; a failed turn-on sets it back to false.
     * With no session it returns without calling the callback.
     */
    public void turnOnMyVideo(CameraCapture.E_AVVideoCaptureSource captureSource, final ApiCallback<Void> callback) {
        if (MeetClient.getClient().getSessionProvider() == null) {
            Log.e(tag, "turnOnMyVideo,  mSessionProvider is null");
            return;
        }
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.getCameraCapture().turnOnVideo(captureSource, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    callback.onCompleted(null);
                }

                @Override
                public void onFailed(SessionError error) {
                    myVideoStarted = false;
                    callback.onFailed(error);
                }
            });
        }
        myVideoStarted = true;
    }

    /**
     * The flag is cleared immediately, without waiting for the camera to confirm, so
     * checkToJoinOrLeaveVideo may ask to leave video even if turning off later fails. With no
     * session the callback is not called.
     */
    public void turnOffMyVideo(ApiCallback<java.lang.Void> callback) {
        if (MeetClient.getClient().getSessionProvider() == null) {
            Log.e(tag, "turnOffMyVideo,  mSessionProvider is null");
            return;
        }

        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.getCameraCapture().turnOffVideo(callback);
        }
        myVideoStarted = false;
    }

    /**
     * Casts the client's session provider to the SDK's concrete type; returns null whenever no
     * session exists, which most callers here check first.
     */
    public MxSessionProvider getSessionProvider() {
        return (MxSessionProvider) MeetClient.getClient().getSessionProvider();
    }

    /**
     * True only while the video provider reports the Joining status; used with
     * isVideoSessionJoined so a join is not requested twice.
     */
    public boolean isVideoSessionJoining() {
        boolean result = false;
        MxSessionProvider sessionProvider = getSessionProvider();
        if (sessionProvider != null) {
            VideoProvider videoProvider = sessionProvider.getVideoProvider();
            if ((videoProvider != null) && (videoProvider.getVideoStatus() ==
                    VideoProvider.VideoStatus.VideoStatusJoining)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only when the video provider reports the Joined status; false with no session or no
     * video provider.
     */
    public boolean isVideoSessionJoined() {
        boolean result = false;
        MxSessionProvider sessionProvider = getSessionProvider();
        if (sessionProvider != null) {
            VideoProvider videoProvider = sessionProvider.getVideoProvider();
            if ((videoProvider != null) && (videoProvider.getVideoStatus() ==
                    VideoProvider.VideoStatus.VideoStatusJoined)) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Returns null with a warning when no client or session exists; callers such as
     * checkToJoinFileShare check for null before use.
     */
    public ScreenShareProvider getScreenShareProvider() {
        ScreenShareProvider screenShareProvider = null;

        MeetClient client = MeetClient.getClient();
        if (client != null && client.getSessionProvider() != null) {
            screenShareProvider = client.getSessionProvider().getScreenShareProvider();
        } else {
            logger.warn("getScreenShareProvider(), ss provider is not ready!");
        }
        return screenShareProvider;
    }

    /**
     * 是否有可用的Telephony功能。
     *
     * @return true=有。
     */
    public boolean hasTelephony() {
        // Returns true only if all of these hold: a telephony provider exists, the branding
        // enables meet telephony, at least one dial-in number is listed, and the provider status
        // is None. Any failed step logs why and ends in false.
        TelephonyProvider teleProvider = getTelephonyProvider();
        if (teleProvider == null) {
            logger.warn("No telephony provider!");
        } else {
            boolean isFeatureEnabled = Branding.getInstance().hasMeetTelephony();
            logger.debug("telephony feature is enabled? {}", isFeatureEnabled);
            if (isFeatureEnabled) {
                //检测是否有Tel号码可以用于拨号。
                if (teleProvider.getNumbersInfo().size() <= 0) {
                    logger.warn("No telephone numbers!");
                } else {
                    TelephonyProvider.TelephonyStatus teleStatus = teleProvider.getStatus();
                    logger.debug("telephony status: {}", teleStatus);
                    if (teleStatus == TelephonyProvider.TelephonyStatus.None) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same lookup pattern as the other provider getters: null plus a warning when there is no
     * session.
     */
    private TelephonyProvider getTelephonyProvider() {
        TelephonyProvider telephonyProvider = null;

        MeetClient client = MeetClient.getClient();
        if (client != null && client.getSessionProvider() != null) {
            telephonyProvider = client.getSessionProvider().getTelephonyProvider();
        } else {
            logger.warn("getTelephonyProvider(), tele provider is not ready!");
        }
        return telephonyProvider;
    }

    /**
     * Returns null with a warning when no session exists; joinAudio and leaveAudio check for null,
     * so they do nothing between meets.
     */
    public VoipProvider getVoipProvider() {
        VoipProvider voipProvider = null;

        MeetClient client = MeetClient.getClient();
        if (client != null && client.getSessionProvider() != null) {
            voipProvider = client.getSessionProvider().getVoipProvider();
        } else {
            logger.warn("getVoipProvider(), voip provider is not ready!");
        }
        return voipProvider;
    }

    /**
     * Returns null with a warning when no session exists; joinChat then installs no listener.
     */
    public ChatProvider getChatProvider() {
        ChatProvider chatProvider = null;

        MeetClient client = MeetClient.getClient();
        if (client != null && client.getSessionProvider() != null) {
            chatProvider = client.getSessionProvider().getChatProvider();
        } else {
            logger.warn("getChatProvider(), chat provider is not ready!");
        }
        return chatProvider;
    }

    /**
     * Same null-with-warning lookup, used by the video join, leave and camera methods.
     */
    private VideoProvider getVideoProvider() {
        VideoProvider videoProvider = null;

        MeetClient client = MeetClient.getClient();
        if (client != null && client.getSessionProvider() != null) {
            videoProvider = client.getSessionProvider().getVideoProvider();
        } else {
            logger.warn("getVideoProvider(), video provider is not ready!");
        }
        return videoProvider;
    }

    /**
     * Returns the live roster list itself, so callers see later roster changes and must not change
     * it.
     */
    public List<Participant> getAllParticipants() {
        return participants;
    }

    public boolean isFileSharingStarted() {
        MxSessionProvider provider = getSessionProvider();
        return provider == null ? false : provider.isFilePresenting();
    }

    public boolean isScreenSharingStarted() {
        MxSessionProvider provider = getSessionProvider();
        return provider == null ? false : provider.isScreenSharing();
    }

    /**
     * Returns the first participant marked as ourselves, or null when we are not in the roster
     * yet, for example before the first roster event arrives.
     */
    public SessionRoster getMyRoster() {
        SessionRoster roster = null;
        synchronized (rosterLock) {
            for (Participant p : participants) {
                if (p.isMyself()) {
                    roster = (SessionRoster) p;
                    break;
                }
            }
            return roster;
        }
    }

    public boolean isFirstJoin() {
        return firstJoin;
    }

    /**
     * Only records the value; the start and join paths set it to true and resetMeetState clears
     * it.
     */
    public void setFirstJoin(boolean firstJoin) {
        logger.info("setFirstJoin(), firstJoin={}", firstJoin);
        this.firstJoin = firstJoin;
    }

    /**
     * Flags given here win over the global feature config until resetMeetState clears them at
     * session end.
     */
    public void setMeetFlags(MXUIFeatureCustomizeConfigure.MeetFlags flags) {
        logger.info("setMeetFlags(), flags={}", flags);
        meetFlags = flags;
    }

    /**
     * With per-meet flags set, their autoJoinVOIP decides; without them the global auto-join VoIP
     * feature flag decides.
     */
    public boolean isAudioOn() {
        return meetFlags != null ?
                meetFlags.autoJoinVOIP : MXUIFeatureConfig.hasAutoJoinVOIP();
    }

    /**
     * Only clears the per-meet flag; when no flags were set nothing changes and isAudioOn keeps
     * following the global config.
     */
    public void resetAudioOnFlag() {
        if (meetFlags != null) {
            logger.info("reset 'audio on' flag.");
            meetFlags.autoJoinVOIP = false;
        }
    }

    /**
     * Only per-meet flags can ask for video to start automatically; with no flags this is always
     * false.
     */
    public boolean isVideoOn() {
        return (meetFlags != null) && meetFlags.autoStartVideo;
    }

    /**
     * Clears the per-meet video flag so the video is not started automatically a second time; has
     * no effect without flags.
     */
    public void resetVideoOnFlag() {
        // reset my video on flag.
        if (meetFlags != null) {
            logger.info("reset 'video on' flag.");
            meetFlags.autoStartVideo = false;
        }
    }

    /**
     * Depends only on the global auto-start desktop-share flag, not on the per-meet flags.
     */
    public boolean isScreenShareOn() {
        return MXUIFeatureConfig.hasAutoStartDS();
    }

    /**
     * Participants with no QoS report yet, or whose entries were cleared at session end, are
     * reported as Good.
     */
    public VoipProvider.VoipQuality getQualityByParticipantId(String rosterId) {
        VoipProvider.VoipQoSData qos = qosByParticipantId.get(rosterId);
        return qos != null ? qosByParticipantId.get(rosterId).quality : VoipProvider.VoipQuality.Good;
    }

    public MXMainScreenView getVideoScreenView() {
        return videoScreenView;
    }

    /**
     * Maps the status onto the matching recording call with no result callback; any status other
     * than the four handled here is ignored, and with no session only a warning is logged.
     */
    public void setRecordingStatus(RecordingProvider.RecordingStatus newStatus) {
        logger.debug("setRecordingStatus(), newStatus={}", newStatus);
        SessionProvider provider = getSessionProvider();
        if (provider == null) {
            logger.warn("setRecordingStatus(), <provider> cannot be null!");
        } else {
            if (newStatus == RecordingProvider.RecordingStatus.STARTED) {
                provider.getRecordingProvider().startRecording(null);
            } else if (newStatus == RecordingProvider.RecordingStatus.RESUMED) {
                provider.getRecordingProvider().resumeRecording(null);
            } else if (newStatus == RecordingProvider.RecordingStatus.PAUSED) {
                provider.getRecordingProvider().pauseRecording(null);
            } else if (newStatus == RecordingProvider.RecordingStatus.STOPPED) {
                provider.getRecordingProvider().stopRecording(null);
            }
        }
    }

    /**
     * Null between meets; isMeetRunning and joinScheduledMeet compare session keys against this
     * value.
     */
    public String getMeetId() {
        return getSessionProvider() == null ?
                null : getSessionProvider().getSessionId();
    }

    /**
     * Joins the application's domain URL and the session id with a slash between them; null when
     * no session exists.
     */
    public String getMeetUrl() {
        return getSessionProvider() == null ?
                null : String.format("%s/%s", ApplicationDelegate.getInstance().getDomainUrl(), getSessionProvider().getSessionId());
    }

    /**
     * Looks up the meet's binder by its session key through a JSON request to the binder SDK. An
     * empty key, or a missing SDK, is only logged and the callback is not called.
     */
    public void retrieveMeetBinder(final String sessionKey, final Interactor.Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(sessionKey)) {
            logger.warn("retrieveMeetBinder(), <sessionKey> cannot be empty!");
        } else {
            final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
            if (binderSdk != null) {
                JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
                // Each request gets a fresh random UUID as its request id, and the current user id
                // as the object the query runs against.
                req.setRequestId(UUID.randomUUID().toString());
                req.setObjectId(binderSdk.getUserId());
                req.addDataItem("meet_key", sessionKey);
                logger.info("retrieveMeetBinder(), req={}", req);
                binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

                    @Override
                    public void onResponse(JsonResponse resp, String requestId) {
                        // A successful response without data still completes, but with a null
                        // binder; otherwise the binder only carries the returned id and the
                        // current user as object id. Non-success responses go to onError with the
                        // server's code and description.
                        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                            UserBinder meet = null;
                            JsonResponseData data = resp.getDatas();
                            if (data != null) {
                                meet = new UserBinder();
                                meet.setId(data.stringValueWithKey("id"));
                                meet.setObjectId(binderSdk.getUserId());
                            }
                            if (callback != null) {
                                callback.onCompleted(meet);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                            }
                        }
                    }
                });
            } else {
                logger.error("Binder SDK is not ");
            }
        }
    }

    /**
     * Kept up to date by the client event listener from the constructor: true after onConnected,
     * false after onDisconnected.
     */
    protected boolean mIsMeetClientOnline;

    /**
     * True between disableVoiceInMeeting and enableVoiceInMeeting; while set, the two saved flags
     * below hold the VoIP and telephony values to restore.
     */
    private boolean voiceInMeetingDisabled;

    private boolean savedVoipEnabled; // saved flags for voip
    private boolean savedTelephonyEnabled; // saved flags for telephone

    /**
     * Assigned once in the constructor; joinAudio and onVoipLeft check it for null before use.
     */
    private AudioRouteUtil audioRouteUtil;

    /**
     * Only stored and returned here; this class never reads it itself.
     */
    private boolean meetUIActive;

    /**
     * Both are created lazily by toggleAutoScreenOff when a lock is needed and set back to null
     * when the lock is released.
     */
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Filled once by the static block and passed to the screen-share provider as view names to
     * ignore each time sharing starts.
     */
    private static final List<String> ignoreViewNames = new ArrayList<String>();

    /**
     * Preference keys that saveAndLeaveVoip writes and restoreVoip reads and then deletes, so a
     * saved VoIP state is used at most once.
     */
    private static final String KEY_MEET_SAVED_MUTE_STATUS = "KEY_MEET_SAVED_MUTE_STATUS";
    private static final String KEY_MEET_SAVED_SESSION_ID = "KEY_MEET_SAVED_SESSION_ID";

    /**
     * Filled on the first getTagValue call that finds the meet binder and reused afterwards;
     * resetMeetState clears it so the next meet reads its own tags.
     */
    private List<BinderTag> meetTags;

    static {
        ignoreViewNames.add(MeetFloatViewImpl.class.getSimpleName());
    }

    /**
     * Only instances of SplashActivity count; a null activity gives false, so the floating view is
     * not hidden for it.
     */
    public static boolean isWhiteListActivityToHideFloatView(Activity activity) {
        return SplashActivity.class.isInstance(activity);
    }

    /**
     * One listener object shared by both the start and join paths, so session events behave the
     * same however the meet was entered.
     */
    private SessionProvider.OnSessionEventListener sessionEventListener = new SessionProvider.OnSessionEventListener() {

        @Override
        public void onSessionUpToDate(SessionProvider provider) {
            // The bus event asks the UI to offer audio options once the session data is up to
            // date.
            Log.d(tag, "onSessionUpToDate");
            MxMeetBusProvider.ParticipantEvent evt = new MxMeetBusProvider.ParticipantEvent(MxMeetBusProvider.ParticipantEvent.onShowVoiceOptionDialog);
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onSessionTimeElapsed(SessionProvider provider, long timeInSeconds) {
            // Picks the limit by role: attendees use the meet owner's duration, hosts use their
            // own maximum; a limit of 0 means no limit and nothing happens.
            long meetDurationTime = 0;
            if (!isHost())//不是主持人时使用会议所有者的时长
            {
                meetDurationTime = (long) UserCapUtil.getMeetOwnerDurationValue();
            } else {
                meetDurationTime = (long) UserCapUtil.getMeetDurationMax();
            }
            if (meetDurationTime == 0)
            {
                return;
            }
            // Example: a limit of 3600 with 3500 elapsed leaves 100, which is above 0 and below 5
            // * 60 * 1000 = 300000, so a host with a registered callback is warned.
            long meetRemainTime = meetDurationTime - timeInSeconds;
            if (isHost()) {
                //user action listener
                if (MXUICustomizer.getUserActionExceededCallback() != null && !meetExpiringNotified && meetRemainTime > 0 && meetRemainTime < (long) 5 * 60 * 1000) {
                    MXUICustomizer.getUserActionExceededCallback().onMeetWillExpired(getMeetId(), meetRemainTime, meetDurationTime);
                    // The flag makes the warning fire at most once; the early return stops this
                    // tick after the warning.
                    meetExpiringNotified = true;
                    return;
                }

            }
        }

        @Override
        public void onSessionExpired(SessionProvider provider) {
            // Only the host is told, once, with its own maximum duration; then endMeet runs for
            // everyone, but it only ends the session when this user is the host and returns false
            // otherwise.
            if (isHost() && !meetExpiredNotified) {
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    long meetDuration = (long) (UserCapUtil.getMeetDurationMax());
                    MXUICustomizer.getUserActionExceededCallback().onMeetExpired(getMeetId(), meetDuration);
                    meetExpiredNotified = true;
                }
            }
            LiveMeetManager.endMeet();
        }

        @Override
        public void onSessionDisconnected(final SessionProvider provider) {
            // Shows a reconnecting alert with a Cancel button; onSessionReconnected dismisses it
            // if the connection comes back.
            MXAlertDialog.showAlert(application.getApplicationContext(), ApplicationDelegate.getString(R.string.Reconnecting), R.string.Cancel, new MXAlertDialog.OnAlertDialogListener() {

                @Override
                public void onCancelled() {
                    if (provider != null) {
                        // Leaving passes a null callback, so its result is not observed before
                        // local cleanup runs.
                        provider.leaveSession(null);
                    }

                    //我们需要手动发一个sessionEnded回调，让连接关闭后续的动作支持下去。
                    onSessionEnded(provider);
                }
            });
        }

        @Override
        public void onSessionReconnected(SessionProvider provider) {
            // After reconnecting, the alert is closed and screen sharing is checked again, so an
            // attendee rejoins a share that is still running.
            MXAlertDialog.dismissAlertByListener(null);
            checkToJoinScreenShare();
        }

        @Override
        public void onSessionRecordStatusChanged(RecordingProvider.RecordingStatus state) {
            MxMeetBusProvider.MeetRecordEvent evt = new MxMeetBusProvider.MeetRecordEvent(MxMeetBusProvider.MeetRecordEvent.Callback_onRecordingStatusUpdated);
            evt.setTag(state);
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onScreenShareStarted(SessionProvider provider) {
            // The same check as after reconnecting: attendees join the share, the presenter does
            // not.
            checkToJoinScreenShare();
        }

        @Override
        public void onFileShareStarted(SessionProvider provider) {

            // Delegates to checkToJoinFileShare, which makes attendees switch from screen share to
            // the file share.
            checkToJoinFileShare();
        }

        @Override
        public void onSessionEnded(SessionProvider provider) {
            Log.d(tag, "onSessionEnded");
            MxMeetBusProvider.MeetSelfEvent evt = new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded);
            MxMeetBusProvider.post(evt);
            stopMeetService();
            resetMeetState();
        }
    };

    /**
     * Keeps the participants list in step with the session and turns each roster change into a bus
     * event, a video join/leave check and a toast.
     */
    private SessionProvider.OnRosterEventsListener rosterEventsListener = new SessionProvider.OnRosterEventsListener() {

        @Override
        public void onRosterEnter(Participant participant) {
            Log.d("mRosterEventsListener", "onRosterEnter RosterID="
                    + participant.getParticipantId());
            // Added before the video check so isOtherVideoStarted already sees the newcomer's
            // video state.
            participants.add(participant);
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterEnter);
            evt.roster = (SessionRoster) participant;
            MxMeetBusProvider.post(evt);

            checkToJoinOrLeaveVideo();

            // The toast only appears for other participants who are online and are not team
            // rosters.
            showRosterJoined((SessionRoster) participant);
        }

        @Override
        public void onRosterUpdate(Participant participant) {
            Log.d("mRosterEventsListener", "onRosterUpdate RosterID="
                    + participant.getParticipantId());
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterUpdated);
            evt.roster = (SessionRoster) participant;
            MxMeetBusProvider.post(evt);

            // Re-run on every update because a participant's video broadcast state may have
            // changed.
            checkToJoinOrLeaveVideo();

            if (getVideoScreenView() != null) {
                getVideoScreenView().updateRoleInfo((SessionRoster) participant);
            }

            // When our own roster shows us in both the VoIP and the telephony channel, VoIP is
            // left so only the phone audio stays.
            if (participant.isMyself() && participant.isInVoipChannel() && participant.isInTelephonyChannel()) {
                getVoipProvider().leaveVoip();
            }

            // Toasts only when another participant's audio state changed.
            showAudioStateChange((SessionRoster) participant);
        }

        @Override
        public void onRosterLeft(Participant participant) {
            // The left event is posted while the participant is still in the list; the removal
            // follows, so the video check afterwards no longer counts them.
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterLeft);
            evt.roster = (SessionRoster) participant;
            MxMeetBusProvider.post(evt);
            participants.remove(participant);
            checkToJoinOrLeaveVideo();
            showRosterLeft((SessionRoster) participant);
        }

    };

    /**
     * Decides whether to ask the UI to join or leave video. Join (Callback_onRequireToJoinVideo)
     * is posted when another participant broadcasts and we are neither joined nor joining. Leave
     * (Callback_onRequireToLeaveVideo) is posted only when nobody else broadcasts, our own camera
     * is off, and we are joined. If our camera is on, we stay in video even when alone.
     */
    private void checkToJoinOrLeaveVideo() {
        if (isOtherVideoStarted()) {
            if (!isVideoSessionJoined() && !isVideoSessionJoining()) {
                MxMeetBusProvider.MeetRosterEvent evt =
                        new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onRequireToJoinVideo);
                evt.roster= null;
                MxMeetBusProvider.post(evt);
            }
        } else {
            if (!isMyVideoStarted()) {
                Log.w(tag, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
                if (isVideoSessionJoined()) {
                    MxMeetBusProvider.MeetRosterEvent evt =
                            new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onRequireToLeaveVideo);
                    evt.roster= null;
                    MxMeetBusProvider.post(evt);
                }
            } else {
                Log.w(tag, "checkToJoinOrLeaveVideo my video is started");
            }
        }
    }

    /**
     * The presenter does not join its own screen share; an attendee joins only if sharing is
     * already running. A join failure is only logged.
     */
    private void checkToJoinScreenShare() {
        if (isPresenter()) {
            Log.w(tag, "checkToJoinScreenShare isPresenter");
        } else {
            // if screen sharing is started.
            if (isScreenSharingStarted()) {
                joinScreenShare(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(tag, "joinScreenShare Failed error=" + error.toString());
                    }
                });
            }
        }
    }

    /**
     * Presenters are skipped. An attendee first stops any screen share, then joins the file share
     * unless the file-presenting provider already reports sharing as started; the join result is
     * ignored.
     */
    private void checkToJoinFileShare() {
        if (isPresenter()) {
            return;
        }

        if (getScreenShareProvider() != null) {
            getScreenShareProvider().stopShare(null);
        }
        if (!getFilePresentingProvider().isSharingStarted()) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onFailed(SessionError error) {
                }
            });
        }
    }


    /**
     * Atomic because chat callbacks increment it while the UI reads and resets it; resetMeetState
     * sets it back to 0.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);
    /**
     * Guards that make the expiring warning and the expired notice fire at most once each while
     * set; nothing in this class sets them back to false.
     */
    private boolean meetExpiringNotified = false;
    private boolean meetExpiredNotified = false;
    /**
     * Installed after each join; it turns presenter and host changes into bus events without any
     * payload.
     */
    private MxSessionProvider.OnRosterRoleChangedListener rosterRoleChangedListener = new MxSessionProvider.OnRosterRoleChangedListener() {
        @Override
        public void onPresenterChanged() {
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onPresenterChanged);
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onHostChanged() {
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onHostChanged);
            MxMeetBusProvider.post(evt);
        }

    };

    /**
     * Set on the screen-share provider whenever this class starts or joins a share, so started,
     * paused, resumed and stopped events reach the UI.
     */
    private ScreenShareProvider.OnScreenShareEventListener screenShareEventListener = new ScreenShareProvider.OnScreenShareEventListener() {
        @Override
        public void onScreenShareStarted(ScreenShareProvider ssProvider) {
            // The event carries the current screen-share provider when a session exists; otherwise
            // param1 stays unset.
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStarted);
            if (getSessionProvider() != null ) {
                event.param1 = getSessionProvider().getScreenShareProvider();
            }
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onScreenSharePaused(ScreenShareProvider ssProvider) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Screen_sharing_paused));
        }

        @Override
        public void onScreenShareResumed(ScreenShareProvider ssProvider) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Screen_sharing_resumed));
        }

        @Override
        public void onScreenShareStopped(ScreenShareProvider ssProvider) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStopped);
            MxMeetBusProvider.post(event);

            // A presenter in float mode is switched back to full screen when sharing stops, and
            // the switch is logged to the server first.
            if (MeetFloatingViewMgr.getInstance().isFloatMode()
                    && isPresenter()) {
                //如果是浮动模式，需要在屏幕共享结束时切换回全屏
                getSessionProvider().postServerLog(tag, "onScreenShareStopped need switch to FullScreen ");
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
            }
        }
    };

    /**
     * Marks the ignored view names and installs the event listener before starting, so the first
     * share events are delivered; without a session nothing happens and the callback is not
     * called.
     */
    public void startScreenShare(ApiCallback<Void> callback) {
        if (getSessionProvider() != null) {
            ((MxScreenShareProvider) getSessionProvider().getScreenShareProvider()).setIgnoreViews(ignoreViewNames);
            getSessionProvider().getScreenShareProvider().setScreenShareEventListener(screenShareEventListener);
            getSessionProvider().getScreenShareProvider().startShare(callback);
        }
    }

    public void stopScreenShare(ApiCallback<Void> callback) {
        if (getSessionProvider() != null) {
            getSessionProvider().getScreenShareProvider().stopShare(callback);
        }
    }

    /**
     * Without a session the callback fails with error code 2; otherwise the event listener is
     * installed before joining.
     */
    public void joinScreenShare(ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initlized!"));
            }
        } else {
            getSessionProvider().getScreenShareProvider().setScreenShareEventListener(screenShareEventListener);
            getSessionProvider().getScreenShareProvider().joinShare(callback);
        }
    }

    /**
     * The share is retargeted to the given activity's decor view before resuming, so capture
     * continues on the screen now in front; it does nothing unless a share is running.
     */
    public void resumeScreenShare(Activity activity) {
        if (getSessionProvider() != null && activity != null && isScreenSharingStarted()) {
            getSessionProvider().getScreenShareProvider().updateTargetView(activity.getWindow().getDecorView());
            getSessionProvider().getScreenShareProvider().resumeShare(null);
        }
    }

    /**
     * Returns the value of the first meet tag whose name equals tagKey, or defValue when no tag
     * matches or no meet binder is available. Example: with tags MEET_WITHOUT_VIDEO=1, asking for
     * MEET_WITHOUT_VIDEO gives "1" and any other key gives defValue.
     */
    public String getTagValue(String tagKey, String defValue) {
        if (getSessionProvider() != null && getSessionProvider().getLiveSessionInteractor() != null
                && getSessionProvider().getLiveSessionInteractor().getBinderObject() != null) {
            if (meetTags == null) {
                meetTags = getSessionProvider().getLiveSessionInteractor().getBinderObject().getTags();
            }
            if (meetTags != null) {
                for (BinderTag tag : meetTags) {
                    if (tag.getName().equals(tagKey)) {
                        defValue = tag.getValue();
                        break;
                    }
                }
            }
        }
        return defValue;
    }

    /**
     * Turns the local meet tag flags into tags with value "1" on the meet binder: features turned
     * off add a WITHOUT tag, and options turned on add their own tag. Example: video off and
     * auto-join on give exactly MEET_WITHOUT_VIDEO and MEET_AUTO_JOIN_AUDIO. Nothing is sent when
     * the map stays empty, and the result is ignored.
     */
    private void createMeetTags() {
        if (getSessionProvider() != null) {
            BinderObject binderObject = getSessionProvider().getBinderObject();
            BinderInteractor binderInteractor = new BinderInteractorImpl(binderObject);
            MXUIMeetTagConfig.MeetTagsFlags meetTagFlags = MXUIMeetTagConfig.getInstance().getLocalMeetTagFlags();
            HashMap<String, String> tagsMap = new HashMap<>();
            if (!meetTagFlags.hasSharingFiles) {
                tagsMap.put("MEET_WITHOUT_SHARE_FILE", "1");
            }
            if (!meetTagFlags.hasSharing) {
                tagsMap.put("MEET_WITHOUT_SHARING", "1");
            }
            if (!meetTagFlags.enableAttendeeAnnotate) {
                tagsMap.put("MEET_ATTENDEE_WITHOUT_ANNOTATE", "1");
            }
            if (!meetTagFlags.hasInviteParticipants) {
                tagsMap.put("MEET_WITHOUT_INVITE", "1");
            }
            if (!meetTagFlags.hasVideo) {
                tagsMap.put("MEET_WITHOUT_VIDEO", "1");
            }
            if (!meetTagFlags.hasAudio) {
                tagsMap.put("MEET_WITHOUT_AUDIO", "1");
            }
            if (!meetTagFlags.hasInviteForAttendee) {
                tagsMap.put("MEET_ATTENDEE_WITHOUT_INVITE", "1");
            }
            if (!meetTagFlags.hasParticipantsList) {
                tagsMap.put("MEET_WITHOUT_PARTICIPANT", "1");
            }
            if (meetTagFlags.hasAutoJoinMeet) {
                tagsMap.put("MEET_AUTO_JOIN_AUDIO", "1");
            }
            if (!meetTagFlags.hasUnmuteForAttendee) {
                tagsMap.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE", "1");
            }
            if (meetTagFlags.attendeeJoinMeetMuted) {
                tagsMap.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY", "1");
            }
            if (!meetTagFlags.hasVideoForAttendee) {
                tagsMap.put("MEET_ATTENDEE_WITHOUT_VIDEO", "1");
            }
            if (meetTagFlags.unMuteAttendeeForHost) {
                tagsMap.put("MEET_HOST_ENABLE_UNMUTE_ALL", "1");
            }
            if (meetTagFlags.unMuteAttendeeForPresenter) {
                tagsMap.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL", "1");
            }
            if (tagsMap.size() > 0) {
                binderInteractor.createTags(tagsMap, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        //Nothing to do
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        //Nothing to do
                    }
                });
            }
        }
    }

    /**
     * Only pauses when a share is running; the pause result is not observed.
     */
    public void pauseScreenShare() {
        if (getSessionProvider() != null && isScreenSharingStarted()) {
            getSessionProvider().getScreenShareProvider().pauseShare(null);
        }
    }

    /**
     * Counts chat messages from others since the last reset.
     */
    public int getUnreadMessageCount() {
        return unreadMessageCount.get();
    }

    /**
     * Set to 0 when the user reads the chat and when the session ends.
     */
    public void resetUnreadMessageCount() {
        unreadMessageCount.set(0);
    }

    /**
     * Every share-start method follows this pattern: error code 2 through the callback when there
     * is no session, otherwise install the file-presenting and annotation listeners first so the
     * UI sees the share's events, then start the share.
     */
    public void startShareExistedFiles(ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initialized!"));
            }
        } else {
            getFilePresentingProvider().setOnIFilePresentingEventListener(filePresentingEventListener);
            getFilePresentingProvider().getAnnotationToolProvider().setOnToolsEventListener(annotationToolsEventListener);
            getFilePresentingProvider().shareExistedFile(callback);
        }
    }

    /**
     * The whiteboard is sized from the first two values returned by AndroidUtils.getWidthAndHeight
     * for the application.
     */
    public void startShareWhiteBoard(String fileName, ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initialized!"));
            }
        } else {
            getFilePresentingProvider().setOnIFilePresentingEventListener(filePresentingEventListener);
            getFilePresentingProvider().getAnnotationToolProvider().setOnToolsEventListener(annotationToolsEventListener);
            int[] widthAndHeight = AndroidUtils.getWidthAndHeight(application);
            getFilePresentingProvider().shareWhiteBoard(widthAndHeight[0], widthAndHeight[1], fileName, callback);
        }
    }

    /**
     * Shares a local file by path after the shared listeners are installed.
     */
    public void startShareWithFile(String filePath, ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initlized!"));
            }
        } else {
            getFilePresentingProvider().setOnIFilePresentingEventListener(filePresentingEventListener);
            getFilePresentingProvider().getAnnotationToolProvider().setOnToolsEventListener(annotationToolsEventListener);
            getFilePresentingProvider().shareFile(filePath, callback);
        }
    }

    /**
     * All size, thumbnail, background and length values are passed through unchanged to the
     * file-presenting provider.
     */
    public void startShareVideoFile(String filePath, String fileName, long width, long height, String backgroupPath,
                                    String thumbnailPath, long length, ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initlized!"));
            }
        } else {
            getFilePresentingProvider().setOnIFilePresentingEventListener(filePresentingEventListener);
            getFilePresentingProvider().getAnnotationToolProvider().setOnToolsEventListener(annotationToolsEventListener);
            getFilePresentingProvider().shareVideoFile(filePath, fileName, width, height, backgroupPath,
                    thumbnailPath, length, callback);
        }
    }


    /**
     * Shares files from the given binder after installing the shared listeners.
     */
    public void startShareBinderFiles(String binderId, List<BinderFile> files, ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initlized!"));
            }
        } else {
            getFilePresentingProvider().setOnIFilePresentingEventListener(filePresentingEventListener);
            getFilePresentingProvider().getAnnotationToolProvider().setOnToolsEventListener(annotationToolsEventListener);
            getFilePresentingProvider().shareBinderFiles(binderId, files, callback);
        }
    }

    /**
     * Shares a web note by path and name with the same listener setup.
     */
    public void startShareWebNote(String filePath, String fileName, ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initlized!"));
            }
        } else {
            getFilePresentingProvider().setOnIFilePresentingEventListener(filePresentingEventListener);
            getFilePresentingProvider().getAnnotationToolProvider().setOnToolsEventListener(annotationToolsEventListener);
            getFilePresentingProvider().shareWebNote(filePath, fileName, callback);
        }
    }

    /**
     * Shares content by URL with the same listener setup.
     */
    public void startShareUrlFile(String url, String fileName, ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initlized!"));
            }
        } else {
            getFilePresentingProvider().setOnIFilePresentingEventListener(filePresentingEventListener);
            getFilePresentingProvider().getAnnotationToolProvider().setOnToolsEventListener(annotationToolsEventListener);
            getFilePresentingProvider().shareUrlFile(url, fileName, callback);
        }
    }


    /**
     * Passes the location image, its size, thumbnail and the extra tags map through to the
     * provider.
     */
    public void startShareGeoLocation(String path, String fileName, long width, long height, String thumbnailPath, Map<String, String> tags, ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initlized!"));
            }
        } else {
            getFilePresentingProvider().setOnIFilePresentingEventListener(filePresentingEventListener);
            getFilePresentingProvider().getAnnotationToolProvider().setOnToolsEventListener(annotationToolsEventListener);
            getFilePresentingProvider().shareGeoLocation(path, fileName, width, height, thumbnailPath, tags, callback);
        }
    }

    /**
     * The callback is only used for the no-session error; the desktop share itself is started
     * without a result callback.
     */
    public void startShareDesktopFiles(ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initialized!"));
            }
        } else {
            getFilePresentingProvider().setOnIFilePresentingEventListener(filePresentingEventListener);
            getFilePresentingProvider().getAnnotationToolProvider().setOnToolsEventListener(annotationToolsEventListener);
            AndroidUtils.getWidthAndHeight(application);
            getFilePresentingProvider().shareDesktopFiles();
        }
    }

    /**
     * Ends the file share through the provider; without a session the callback fails with code 2.
     */
    public void stopFileShare(ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initialized!"));
            }
        } else {
            getFilePresentingProvider().endShare(callback);
        }
    }


    /**
     * Attendee counterpart of the share-start methods: listeners are installed first, then the
     * running file share is joined.
     */
    public void joinFileShare(ApiCallback<Void> callback) {

        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2, "Session isn't initialized!"));
            }
        } else {
            getFilePresentingProvider().setOnIFilePresentingEventListener(filePresentingEventListener);
            getSessionProvider().getFilePresentingProvider().getAnnotationToolProvider().setOnToolsEventListener(annotationToolsEventListener);
            getFilePresentingProvider().joinShare(callback);
        }
    }


    /**
     * Relays file-presenting callbacks to the bus as MeetShareEvents, putting the provider and any
     * extra values into the numbered param slots; the text-style and bubble-text callbacks are
     * left empty.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener filePresentingEventListener =
            new MxFilePresentingProvider.OnInternalFilePresentingEventListener() {
                @Override
                public void onFileShareStarted(FilePresentingProvider filePresentingProvider) {
                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStarted);
                    event.param1 = filePresentingProvider;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onFileShareStopped(FilePresentingProvider filePresentingProvider) {
                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStopped);
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onSharingPageSwitched() {
                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onPageSwitched);
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onPickImage(FilePresentingProvider mxFilePresentingProvider) {
                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileSharePickImage);
                    event.param1 = mxFilePresentingProvider;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onEditSignature(FilePresentingProvider mxFilePresentingProvider) {
                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileShareEditSignature);
                    event.param1 = mxFilePresentingProvider;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onShowTextStyleSelectView(FilePresentingProvider mxFilePresentingProvider) {

                }

                @Override
                public void onHideTextStyleSelectView(FilePresentingProvider mxFilePresentingProvider) {

                }

                @Override
                public void onShowBubbleText(FilePresentingProvider mxFilePresentingProvider, String text, float x, float y, Integer textColor, float fontSize, Integer strokeColor, float borderWidth, Typeface typeface) {

                }

                @Override
                public void onShowSelectContextMenu(FilePresentingProvider mxFilePresentingProvider, RectF rect, ShapeDrawStyle currentDrawStyle, boolean isShowDuplicateItem) {
                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileShareShowContextMenu);
                    event.param1 = mxFilePresentingProvider;
                    event.param2 = rect;
                    event.param3 = currentDrawStyle;
                    event.param4 = isShowDuplicateItem;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onHideSelectContextMenu(FilePresentingProvider mxFilePresentingProvider) {
                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileShareHideContextMenu);
                    event.param1 = mxFilePresentingProvider;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onCreateAudioBubble(FilePresentingProvider mxFilePresentingProvider, Object boid) {
                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onCreateBubble);
                    event.param1 = mxFilePresentingProvider;
                    event.param2 = boid;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onEditAudioBubble(FilePresentingProvider mxFilePresentingProvider, Object boid) {
                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onEditBubble);
                    event.param1 = mxFilePresentingProvider;
                    event.param2 = boid;
                    MxMeetBusProvider.post(event);

                }

                @Override
                public void onShowBubblePlayIndicator(FilePresentingProvider mxFilePresentingProvider, boolean show, RectF rect) {
                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onShowBubbleIndicator);
                    event.param1 = mxFilePresentingProvider;
                    event.param2 = show;
                    event.param3 = rect;
                    MxMeetBusProvider.post(event);

                }
            };

    /**
     * Relays annotation tool changes and undo/redo state changes to the bus together with the tool
     * provider.
     */
    private AnnotationToolProvider.OnToolsEventListener annotationToolsEventListener = new AnnotationToolProvider.OnToolsEventListener() {
        @Override
        public void onToolChanged(AnnotationToolProvider mxAnnotationToolProvider, AnnotationToolProvider.AnnotationType currentType) {
            MxMeetBusProvider.MeetAnnotationEvent evt = new MxMeetBusProvider.MeetAnnotationEvent(MxMeetBusProvider.MeetAnnotationEvent.Callback_onToolChanged);
            evt.param1 = mxAnnotationToolProvider;
            evt.param2 = currentType;
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onToolUndoRedoChanged(AnnotationToolProvider mxAnnotationToolProvider) {
            MxMeetBusProvider.MeetAnnotationEvent evt = new MxMeetBusProvider.MeetAnnotationEvent(MxMeetBusProvider.MeetAnnotationEvent.Callback_onUndoRedoChanged);
            evt.param1 = mxAnnotationToolProvider;
            MxMeetBusProvider.post(evt);
        }
    };


    /**
     * Casts the session's file-presenting provider to the SDK's concrete type, which the share
     * methods need for the internal event listener.
     */
    public MxFilePresentingProvider getFilePresentingProvider() {
        return MeetClient.getClient() != null ?
                (MxFilePresentingProvider) MeetClient.getClient().getSessionProvider().getFilePresentingProvider() :
                null;
    }

    /**
     * Creates a new page interactor for each call; lock requests the page editor and unlock
     * removes it. Both outcomes are only logged, so callers learn nothing about failures.
     */
    public void lockWebEditor(BinderPage page, boolean lock) {
        if (page == null) {
            logger.warn("lockWebEditor(), <page> cannot be null!");
        } else {
            //初始化页面的资料交互器
            PageProfileInteractor profileInteractor = new PageProfileInteractorImpl();
            profileInteractor.init(page, null);
            if (lock) {
                //请求Lock住页面
                profileInteractor.requestPageEditor(new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void aVoid) {
                        logger.info("requestPageEditor(), completed!");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("requestPageEditor(), errorCode={}, message={}", errorCode, message);
                    }
                });
            } else {
                //请求解锁页面
                profileInteractor.removePageEditor(new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void object) {
                        logger.info("removePageEditor(), completed!");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("removePageEditor(), errorCode={}, message={}", errorCode, message);
                    }
                });
            }
        }
    }

    public void updateWebNote(BinderPage page, String path) {
        // Both a page and a non-empty path are required; otherwise only a warning is logged.
        if (page == null || StringUtils.isEmpty(path)) {
            logger.warn("updateWebNote(), <page> or <path> cannot be null!");
        } else {
            //初始化页面的资料交互器
            PageProfileInteractor profileInteractor = new PageProfileInteractorImpl();
            profileInteractor.init(page, null);
            // The vector is updated on a page interactor created for this call only, and the
            // result is only logged.
            profileInteractor.updateVector(path, true, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void aVoid) {
                    logger.info("updateVector(), completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("updateVector(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Sends the end-meet action to MeetService through startService, so the service handles its
     * own shutdown.
     */
    private void stopMeetService() {
        logger.info("stopMeetService()");
        Intent i = new Intent(ApplicationDelegate.getContext(), MeetService.class);
        i.setAction("belrazo.intent.action.END_MEET");
        ApplicationDelegate.getContext().startService(i);
    }

    /**
     * Clears every piece of per-meet state so the next meet starts clean;
     * toggleAutoScreenOff(false) also releases the proximity wake lock and tells the customizer
     * listener that VoIP was left.
     */
    private void resetMeetState() {
        if (videoScreenView != null) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }
        myVideoStarted = false;
        firstJoin = false;
        meetFlags = null;
        meetTags = null;
        MXUIMeetTagConfig.getInstance().cleanup();
        qosByParticipantId.clear();
        participants.clear();
        toggleAutoScreenOff(false);
        resetUnreadMessageCount();
    }

    /**
     * True only when the instance exists, a meet id is known, and it equals the given non-empty
     * session key.
     */
    public static boolean isMeetRunning(String session_key) {
        if (TextUtils.isEmpty(session_key) || instance == null || instance.getMeetId() == null) {
            return false;
        }
        return TextUtils.equals(instance.getMeetId(), session_key);
    }

    /**
     * The customizer listener hears onVoipJoined or onVoipLeft either way. Disabling releases a
     * held lock and drops both references; enabling creates the proximity screen-off lock on
     * demand and acquires it. When disabling with no lock yet, the code falls through and creates
     * the lock without acquiring it.
     */
    public void toggleAutoScreenOff(boolean isEnabled) {
        if (MXUICustomizer.getOnVoipStatusChangeListener() != null) {
            if (isEnabled) {
                MXUICustomizer.getOnVoipStatusChangeListener().onVoipJoined();
            } else {
                MXUICustomizer.getOnVoipStatusChangeListener().onVoipLeft();
            }
        }
        if (!isEnabled && wakeLock != null) {
            try {
                if (wakeLock.isHeld())
                    wakeLock.release();
            } catch (Throwable ignored) {
            } finally {
                wakeLock = null;
                powerManager = null;
            }
            return;
        }

        if (powerManager == null) {
            powerManager = (PowerManager) ApplicationDelegate.getContext().getSystemService(Context.POWER_SERVICE);
        }
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MXMeet");
        }
        if (isEnabled)
            wakeLock.acquire();
    }

    /**
     * Save and leave the Voip channel.
     */
    public void saveAndLeaveVoip() {
        // Needs an active session with a session id; nothing is saved otherwise.
        if (MeetClient.getClient().getSessionProvider() == null || MeetClient.getClient().getSessionProvider().getSessionId() == null) {
            return;
        }
        Participant myself = MeetClient.getClient().getSessionProvider().getMyRoster();
        // State is saved only when we are in the VoIP channel, so restoreVoip has nothing to bring
        // back if we were not; getMyRoster must return a participant here.
        if (myself.isInVoipChannel()) { // save the status
            GlobalSettings.write(KEY_MEET_SAVED_MUTE_STATUS, myself.isVoipMuted());
            GlobalSettings.write(KEY_MEET_SAVED_SESSION_ID, MeetClient.getClient().getSessionProvider().getSessionId());
            leaveAudio(); // leave the channel
        }
    }

    /**
     * Restore Voip from leaving state.
     */
    public void restoreVoip() {
        // Both keys are read and deleted before any check, so a saved state is used at most once
        // even when it cannot be applied.
        boolean isMuted = GlobalSettings.read(KEY_MEET_SAVED_MUTE_STATUS, false); // read the status
        String sessionId = GlobalSettings.read(KEY_MEET_SAVED_SESSION_ID, "");
        GlobalSettings.delete(KEY_MEET_SAVED_MUTE_STATUS); // delete
        GlobalSettings.delete(KEY_MEET_SAVED_SESSION_ID);
        // VoIP is only rejoined for the same session it was saved from. Example: saved id A while
        // the current session is B returns without joining, and the saved keys are already gone.
        if (MeetClient.getClient().getSessionProvider() == null || sessionId == null
                || !sessionId.equals(MeetClient.getClient().getSessionProvider().getSessionId())) {
            return; // we expect user enter or reenter the same Meet
        }
        Participant myself = MeetClient.getClient().getSessionProvider().getMyRoster();
        // Rejoins with the saved mute state, and only when we are not already in the VoIP channel.
        if (!myself.isInVoipChannel()) {
            // restore it here
            joinAudio(isMuted);
        }
    }

    public void enableVoiceInMeeting() {
        // After a disable, the saved VoIP and telephony values are restored; without a prior
        // disable both features are simply turned on. Either way the audio-enabled event follows.
        if (voiceInMeetingDisabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = savedVoipEnabled;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = savedTelephonyEnabled;
        } else {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = true;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = true;
        }
        voiceInMeetingDisabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioEnabled));
    }

    public void disableVoiceInMeeting() {
        // Saves the current VoIP and telephony flags before turning both off, so
        // enableVoiceInMeeting can restore them; the audio-disabled event tells the UI.
        voiceInMeetingDisabled = true;
        savedVoipEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        savedTelephonyEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;

        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = false;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioDisabled));
    }

    /**
     * Whether the meet UI is marked as active.
     */
    public boolean isMeetUIActive() {
        return meetUIActive;
    }

    /**
     * Only stores the flag for isMeetUIActive.
     */
    public void setMeetUIActive(boolean active) {
        meetUIActive = active;
    }

    /**
     * Builds a toast from up to two names of other active speakers, adding "..." when a third is
     * found. Example: [me, A, B, C] gives "A, B..." plus the plural suffix; [me, A] gives "A" plus
     * the singular suffix. A third speaker only counts if it comes after the list is full, so [A,
     * B, me] shows no ellipsis.
     */
    private void showActiveSpeakers(Participant[] speakers) {
        if ((speakers == null) || (speakers.length == 0))
            return;
        StringBuffer active_speakers = new StringBuffer();
        List<String> activeSpeakerNames = new ArrayList<String>(2); //only display 2 speakers

        boolean isMoreThanTwoSpeakers = false;
        for (Participant p : speakers) {
            if ((p == null) || p.isMyself()) {
                continue;
            }
            if (activeSpeakerNames.size() == 2) {
                isMoreThanTwoSpeakers = true;
                break;
            }
            activeSpeakerNames.add(UserNameUtil.getFirstName((SessionRoster) p));
        }

        // If only we or null entries were speaking, nothing is shown.
        if (activeSpeakerNames.size() == 0)
            return;
        else
            active_speakers.append(StringUtils.join(activeSpeakerNames, ", "));


        if (isMoreThanTwoSpeakers) {
            active_speakers.append("...");
        }
        if (activeSpeakerNames.size() == 1) {
            active_speakers.append(ApplicationDelegate.getString(R.string._is_speaking));
        } else {
            active_speakers.append(ApplicationDelegate.getString(R.string._are_speaking));
        }

        if (!StringUtils.isEmpty(active_speakers)) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), active_speakers.toString());
        }
    }

    /**
     * Toasts only for others whose audio state changed: "left" when in neither VoIP nor telephony,
     * "unmuted" when in a channel and muted in neither, otherwise "muted".
     */
    private void showAudioStateChange(SessionRoster roster) {
        if (roster == null || roster.isMyself()) {
            return;
        }

        if (!roster.isAudioStateChanged())
            return;
        String name = UserNameUtil.getFirstName(roster);
        if (!roster.isInVoipChannel() && !roster.isInTelephonyChannel()) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._left_audio_session, name));
        } else if (!roster.isVoipMuted() && !roster.isTelephonyMuted()) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._is_unmuted, name));
        } else {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._is_muted, name));
        }
    }

    /**
     * Skips ourselves, offline participants and team rosters, so only real people who joined get a
     * toast.
     */
    private void showRosterJoined(SessionRoster roster) {
        String name = UserNameUtil.getFirstName(roster);
        if (!roster.isMyself() && roster.isRosterOnline() && !roster.isTeamRoster()) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._joined_Meet, name));
        }
    }

    /**
     * Skips ourselves and team rosters; unlike the join toast there is no online check, because a
     * participant who left is usually no longer online.
     */
    private void showRosterLeft(SessionRoster roster) {
        String name = UserNameUtil.getFirstName(roster);
        if (!roster.isMyself() && !roster.isTeamRoster()) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._left_Meet, name));
        }
    }
}
