/*
 * Runs a live-meeting screen share on one shared engine, either as the presenter capturing a local
 * view or as an attendee receiving remote monitors. The presenter path goes startShare,
 * ensurePresenter, startDesktopShare (a server request that creates a page), onDesktopPageCreated
 * (switches the session to that page), checkScreenShareState, startConference and initEngine.
 * After that the engine sink's OnConnected starts capture and reports Started to the server.
 * Attendees go joinShare, checkScreenShareState, joinConference. Stopping goes through stopSession
 * and stopScreenShareComponent, which releases the engine and runs OnDSEngineStopped. Pending
 * start and stop callbacks, the engine, the desktop-share page and a cached monitor bitmap live in
 * fields shared by all these paths.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.dsjava.DSDefines;
import com.belrazo.binder.dsjava.DSEngineController;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SharingPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.share.SharingPageFragment;

import java.util.List;
import java.util.UUID;

/**
 * Acts as the engine release sink as well as the provider: stopScreenShareComponent passes this
 * instance to releaseDSEngineInst.
 */
public class ScreenShareProviderImpl implements DSEngineController.IDSEngineReleaseSink, MxScreenShareProvider {
    private static final String TAG = ScreenShareProviderImpl.class.getSimpleName();

    private Context context;
    private LiveSessionInteractor sessionInteractor;
    private LiveSessionEvents liveSessionEvents;
    private MxBinderSdk binderSdk;

    /**
     * Null until initEngine obtains the shared instance, and nulled again by
     * stopScreenShareComponent and cleanup, so many methods treat null as "no share on this
     * provider".
     */
    private DSEngineController engine;
    private String dsId;
    /**
     * Last state handed to setDesktopShareStatus; it is null before any share, and pauseShare and
     * resumeShare gate on it.
     */
    private ScreenShareProvider.ScreenShareStatus status;
    /**
     * Held only while no engine exists; OnConnected passes it to startCapture and then clears it.
     */
    private View targetView;
    /**
     * Completed or failed at most once through the paths that clear it after use.
     */
    private ApiCallback<Void> startCallback;
    private ApiCallback<Void> stopCallback;
    private OnLifeCycleEventListener lifeCycleListener;
    private ScreenShareProvider.OnScreenShareEventListener screenShareListener;
    private OnDataEventListener dataEventListener;
    /**
     * For a presenter this is the page built from the START_DESKTOP_SHARING response; for an
     * attendee hasSharingPage fills it from the session. setDesktopShareStatus refuses to send
     * without it.
     */
    private BinderPage desktopSharePage;
    private String pageId;
    private MonitorBitmapData monitorBitmapData;
    /**
     * True only between joinShare and the next startShare or init; OnConnected uses it to skip
     * local capture and to notify the listener instead.
     */
    private boolean isJoining;
    /**
     * Views to ignore, kept here only until an engine exists; startConference then forwards them.
     */
    private List<String> ignoredViews;

    public ScreenShareProviderImpl(Context context, MxBinderSdk binderSdk, LiveSessionInteractor liveSessionInteractor) {
        this.context = context;
        this.binderSdk = binderSdk;
        this.sessionInteractor = liveSessionInteractor;
    }

    /**
     * Leaves binderSdk and sessionInteractor null, so init and the start paths, which dereference
     * them, cannot run on this instance afterwards.
     */
    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");
        lifeCycleListener = null;
        dataEventListener = null;
        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }
        binderSdk = null;
        sessionInteractor = null;
        if (this.engine != null) {
            // The sink is detached before stopDesktopShare so engine callbacks raised while
            // stopping no longer reach this provider's fields.
            this.engine.setSink(null);
            this.engine.stopDesktopShare();
            DSEngineController.releaseDSEngineInst(null);
            this.engine = null;
        }
        ignoredViews = null;
    }

    @Override
    public void init() {
        isJoining = false;
        // The null check makes repeated init calls subscribe to session events only once.
        if (liveSessionEvents == null) {
            liveSessionEvents = new LiveSessionEvents(binderSdk, sessionInteractor.getBinderId());
            liveSessionEvents.setOnScreenShareEventCallback(new LiveSessionEvents.OnScreenShareEventListener() {
                // The conference-level events carry no action here; only the share-level events
                // below are forwarded.
                @Override
                public void onScreenShareConfStarted() {
                }

                @Override
                public void onScreenShareConfUpdated() {
                }

                @Override
                public void onScreenShareConfEnded() {
                }

                @Override
                public void onScreenShareStarted(String pageId) {
                    if (screenShareListener != null)
                        screenShareListener.onScreenShareStarted(ScreenShareProviderImpl.this);
                }

                @Override
                public void onScreenSharePaused() {
                    if (screenShareListener != null)
                        screenShareListener.onScreenSharePaused(ScreenShareProviderImpl.this);
                }

                @Override
                public void onScreenShareResumed() {
                    if (screenShareListener != null)
                        screenShareListener.onScreenShareResumed(ScreenShareProviderImpl.this);
                }

                // A remote stop tears down the local engine; with no engine it only completes a
                // pending stopCallback.
                @Override
                public void onScreenShareStopped(String pageId) {
                    stopScreenShareComponent();
                }
            });
            liveSessionEvents.subscribeEvents();
        }
    }

    /**
     * Makes this participant presenter first, then starts a new server-side share only if the
     * server property says none is in progress. The Boolean from ensurePresenter is not inspected.
     */
    @Override
    public void startShare(ApiCallback<Void> callback) {
        startCallback = callback;
        // Cleared so that OnConnected treats the coming connection as a presenter and starts
        // capture.
        isJoining = false;
        ensurePresenter(new Interactor.Callback() {
            @Override
            public void onCompleted(Object object) {
                onStartChecked((Boolean) object);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Failures go to the method argument; the startCallback field is left as it was.
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                } else {
                    Log.e(TAG, "startShare onError errorCode=" + errorCode + " message=" + message);
                }
            }

            public void onStartChecked(Boolean val) {
                // When no share is in progress, startCallback is answered later by
                // checkScreenShareState or OnConnected; otherwise the caller is completed at once
                // without a server request.
                if (!isShareInProgress()) {
                    startDesktopShare();
                } else {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    Log.w(TAG, "startShare, Sharing already started");
                }
            }
        });
    }

    @Override
    public void joinShare(ApiCallback<Void> callback) {
        Log.w(TAG, "joinShare callback=" + callback);

        // An already initialised engine fails the join with 257 only when a callback is given;
        // with a null callback the join goes on.
        if (isEngineInited() && callback != null) {
            callback.onFailed(SessionErrorImp.getError(257, "Already Join ScreenShare!"));
            Log.e(TAG, "joinShare Already Join the screen-share");
            return;
        }

        // Set before the page check so that OnConnected for this join skips capture and fires
        // onScreenShareStarted.
        isJoining = true;
        // hasSharingPage also overwrites desktopSharePage with the session's current sharing page.
        if (!hasSharingPage()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(258, "There isn't sharing page!"));
            }
            Log.e(TAG, "joinShare fail to init attendee View");
        } else {
            // The callback is completed once the page is a screen share, before the engine has
            // connected, and even when no share is in progress and nothing is joined.
            checkScreenShareState(callback);
        }
    }

    /**
     * stopCallback is answered by stopSession or stopScreenShareComponent when no engine exists,
     * or by OnDSEngineStopped after a successful release.
     */
    @Override
    public void stopShare(ApiCallback<Void> callback) {
        Log.w(TAG, "stopShare result=" + callback);
        stopCallback = callback;

        stopSession();
    }

    /**
     * With an engine the view goes to it at once; otherwise it waits in targetView until
     * OnConnected.
     */
    @Override
    public void updateTargetView(View v) {
        Log.w(TAG, "updateTargetView targetView=" + v);
        if (engine != null) {
            engine.onViewChanged(v);
            targetView = null;
        } else {
            this.targetView = v;
        }
    }

    /**
     * When the session has no sharing page the fragment is returned without object or page ids.
     */
    @Override
    public Fragment createScreenShareFragment() {
        SharingPageFragment fragment = new SharingPageFragment();
        fragment.setIsFileShare(false);

        BinderPage page = sessionInteractor.getSharingPage();
        if (page != null) {
            fragment.setObjectId(page.getObjectId());
            fragment.setSharingPageId(page.getId());
        } else {
            Log.e(TAG, "createScreenShareFragment sharing Page is null!");
        }

        return fragment;
    }

    /**
     * The container becomes the data listener, so engine monitor and mouse frames reach it;
     * setDataEventListener also asks a live engine to resend its sharing info.
     */
    @Override
    public ViewGroup createScreenShareView(Context context) {
        ScreenShareContainerView screenShareView = new ScreenShareContainerView(context);
        setDataEventListener(screenShareView);
        screenShareView.restoreScreenShareView();
        return screenShareView;
    }

    /**
     * Without an engine the list is stored and reapplied by startConference once the engine
     * exists.
     */
    @Override
    public void setIgnoreViews(List<String> views) {
        if (engine != null) {
            engine.setIgnoredViews(views);
            ignoredViews = null;
        } else {
            ignoredViews = views;
        }
    }

    @Override
    public void pauseShare(ApiCallback<Void> callback) {
        Log.w(TAG, "pauseShare callback=" + callback);
        // Pausing is allowed only from Started or Resumed; a null status, Paused or Stopped fails
        // with 261.
        if (ScreenShareProvider.ScreenShareStatus.Started != status && ScreenShareProvider.ScreenShareStatus.Resumed != status) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }

            logToServer(TAG, SessionErrorImp.getError(261).toString());
            return;
        }

        if (engine != null) {
            engine.pauseCapture();
            // Capture is already paused locally when the server update is sent, so a missing
            // desktopSharePage fails the callback with 258 while capture stays paused.
            setDesktopShareStatus(ScreenShareProvider.ScreenShareStatus.Paused, callback);  // Set capture pause state
        } else {
            logToServer(TAG, SessionErrorImp.getError(260).toString());
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
        }
    }

    @Override
    public void resumeShare(ApiCallback<Void> callback) {
        Log.w(TAG, "resumeShare callback=" + callback);
        // Resuming is allowed only from Paused; any other state fails with 262.
        if (ScreenShareProvider.ScreenShareStatus.Paused != status) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(262));
            }

            logToServer(TAG, SessionErrorImp.getError(262).toString());
            return;
        }

        if (engine != null) {
            engine.resumeCapture();
            setDesktopShareStatus(ScreenShareProvider.ScreenShareStatus.Resumed, callback);  // Resumed the screen share
        } else {
            logToServer(TAG, SessionErrorImp.getError(260).toString());
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
        }
    }

    @Override
    public ScreenShareProvider.ScreenShareStatus getScreenShareStatus() {
        return status;
    }

    @Override
    public void setScreenShareEventListener(ScreenShareProvider.OnScreenShareEventListener l) {
        screenShareListener = l;
    }

    @Override
    public void setDataEventListener(OnDataEventListener l) {
        dataEventListener = l;
        if (engine != null) {
            engine.refreshSharingInfo();
        }
    }


    /**
     * Asks the server to create a desktop-sharing page for this binder, with a fresh random
     * request id. Success continues in onDesktopPageCreated; failure fails startCallback with code
     * 3 and clears it.
     */
    private void startDesktopShare() {
        Log.w(TAG, "createDesktopSharePage");
        JsonRequest jsonReq = new JsonRequest("START_DESKTOP_SHARING");
        jsonReq.setRequestId(UUID.randomUUID().toString());
        jsonReq.setObjectId(sessionInteractor.getBinderId());
        binderSdk.sendRequest(jsonReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    onDesktopPageCreated(response);
                } else {
                    if (startCallback != null) {
                        startCallback.onFailed(SessionErrorImp.getError(3, response.toString()));
                        startCallback = null;
                    }
                    logToServer(TAG, "createDesktopSharePage failed to create DesktopShare Page response=" + response);
                }
            }
        });
    }

    /**
     * Builds a local page from the returned page_id and switches the session to it. After the
     * switch checkScreenShareState finds a screen-share page and, as presenter, starts the
     * conference and completes startCallback.
     */
    private void onDesktopPageCreated(JsonResponse response) {
        pageId = response.getDatas().stringValueWithKey("page_id");
        desktopSharePage = new BinderPage();
        desktopSharePage.setObjectId(sessionInteractor.getBinderId());
        desktopSharePage.setId(pageId);
        logToServer(TAG, "createDesktopSharePage success to create DesktopShare Page mDSPage=" + desktopSharePage);

        sessionInteractor.switchToPage(pageId, new Interactor.Callback() {
            public void onPageSwitched(Void response) {

                checkScreenShareState(null);
                logToServer(TAG, "onScreenSharePageCreated switchToPage successfully");
            }

            @Override
            public void onCompleted(Object object) {
                onPageSwitched((Void) object);
            }

            // stopSession runs first; when engine is still null it only completes a pending
            // stopCallback.
            @Override
            public void onError(int errorCode, String errorMessage) {
                stopSession();
                if (startCallback != null) {
                    startCallback.onFailed(SessionErrorImp.getError(0, "Switch page failed"));
                    startCallback = null;
                }
                logToServer(TAG, "onScreenSharePageCreated switchToPage failed code=" + errorCode + " message=" + errorMessage);
            }
        });
    }

    /**
     * Stops the share in three ways. With no engine it completes stopCallback. As presenter with a
     * page it marks the share Stopped, deletes the page and stops page sharing. Otherwise it
     * releases the engine directly.
     */
    private void stopSession() {
        Log.w(TAG, "stopScreenShareSession()");
        if (engine == null) {
            Log.e(TAG, "stopScreenShareSession(), mDSModel is null");
            logToServer(TAG, "stopScreenShareSession mDSModel is already null!");
            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
            return;
        }
        if (isScreenSharePageCreated()) {
            if (sessionInteractor.isPresenter()) {
                logToServer(TAG, "stopScreenShareSession there is ScreenShare Page,need deletePage for presenter");
                // Must run before desktopSharePage is nulled below, because setDesktopShareStatus
                // reads the page id while building its request.
                setDesktopShareStatus(ScreenShareProvider.ScreenShareStatus.Stopped, null);
                sessionInteractor.deletePage(desktopSharePage, null);
                // On success nothing more happens here, so releasing the engine waits for
                // stopScreenShareComponent to be called elsewhere, such as from the
                // onScreenShareStopped session event. Only a failed stop releases it at once.
                sessionInteractor.stopPageSharing(new Interactor.Callback() {
                    public void onPageSharingStopped(Void response) {
                    }

                    @Override
                    public void onCompleted(Object object) {
                        onPageSharingStopped((Void) object);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        logToServer(TAG, "stopScreenShareSession fail to stopPageSharing errorCode=" + errorCode + " message=" + errorMessage);
                        stopScreenShareComponent();
                    }

                });
                // Safe to clear now because both requests above already took the page from this
                // field.
                desktopSharePage = null;

            } else {
                Log.w(TAG, "stopScreenShareSession(), called by Attendee");
                logToServer(TAG, "stopScreenShareSession for attendee, just stop ScreenShare Core");
                stopScreenShareComponent();
            }
        } else {
            logToServer(TAG, "stopScreenShareSession no ScreenShare Page, just stop ScreenShare Core");
            if (engine != null) {
                Log.w(TAG, "stopScreenShareSession(), called by Presenter");
                stopScreenShareComponent();
            }
        }
    }

    /**
     * A presenter counts only the page it created itself, while an attendee asks the session;
     * after cleanup, with no interactor, it returns false.
     */
    public boolean isScreenSharePageCreated() {
        boolean isCreated = false;
        if (sessionInteractor != null) {
            if (sessionInteractor.isPresenter()) {
                isCreated = (desktopSharePage != null);
            } else {
                isCreated = sessionInteractor.hasDSPage();
            }
        }

        return isCreated;
    }

    /**
     * Releases the shared engine with this as sink and, on success, runs OnDSEngineStopped
     * directly. engine and desktopSharePage are cleared either way, so after a failed release
     * stopCallback stays pending until a later stop finds the engine null.
     */
    protected void stopScreenShareComponent() {
        Log.d(TAG, "stopScreenShareComponent()");

        logToServer(TAG, "stopScreenShareComponent mDSModel=" + engine);
        if (engine == null) {
            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
            return;
        }

        if (!DSEngineController.releaseDSEngineInst(this)) {
            Log.w(TAG, "stopScreenShareComponent(), failed to release DS engine");
            logToServer(TAG, "stopScreenShareComponent failed to release ScreenShare Engine");
        } else {
            OnDSEngineStopped();
        }
        Log.w(TAG, "stopScreenShareComponent() end");

        engine = null;
        desktopSharePage = null;
    }

    /**
     * Reads the server-synced desktop_share_is_in_progress property of the current binder.
     */
    private boolean isShareInProgress() {
        return binderSdk.getPropertyBoolValue(sessionInteractor.getBinderId(), "", "desktop_share_is_in_progress");
    }

    /**
     * Acts only when the session's sharing page is a screen share. A presenter always starts the
     * conference, while an attendee joins only if a share is in progress. Both callbacks are
     * completed even when initEngine declines. A non-screen-share page fails only the argument
     * callback, with 258.
     */
    private void checkScreenShareState(ApiCallback<Void> callback) {
        Log.d(TAG, "checkScreenShareState");
        BinderPage page = sessionInteractor.getSharingPage();
        if (page != null && page.isScreenShare()) {
            if (sessionInteractor.isPresenter()) {
                startConference();
            } else if (isShareInProgress()) {
                joinConference();
            }

            if (startCallback != null) {
                startCallback.onCompleted(null);
                startCallback = null;
            }
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(258));
            }
        }
    }

    /**
     * initEngine returns false when no engine is available or it is already initialised, and then
     * nothing is started.
     */
    private void startConference() {
        Log.d(TAG, "startScreenShareConference");
        if (initEngine()) {
            DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = buildShareConfig(null);
            engine.StartDS(dsConfInfo, null);
            // The engine now exists, so setIgnoreViews forwards the stored list and clears the
            // field.
            if (ignoredViews != null) {
                setIgnoreViews(ignoredViews);
            }
        }
    }

    private void joinConference() {
        Log.d(TAG, "joinScreenShareConference");
        if (initEngine()) {
            DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = buildShareConfig(null);
            engine.JoinDS(dsConfInfo, null);
        }
    }

    private DSDefines.MX_DESKTOPSHARINGCONFIG buildShareConfig(SharingPage page) {
        DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = new DSDefines.MX_DESKTOPSHARINGCONFIG();
        String token = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "desktop_share_conf_token");
        String ip = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "desktop_share_conf_ip");
        // This local dsId shadows the field; the field gets desktop_share_id instead, at the end
        // of the method.
        String dsId = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "desktop_share_conf_id");
        // The long property is narrowed to int for the config's Port.
        dsConfInfo.Port = (int) binderSdk.getPropertyLongValue(sessionInteractor.getBinderId(), "", "desktop_share_conf_port");
        dsConfInfo.DSId = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "desktop_share_id");
        dsConfInfo.ServerAddr = String.format("wss://%s:%d/ds", ip, dsConfInfo.Port);
        dsConfInfo.IsPresenter = sessionInteractor.isPresenter();
        dsConfInfo.Token = "MDS " + dsId + ":" + token;
        // getMyRoster must be non-null here, since its participant id is read directly.
        dsConfInfo.RosterId = "sessionid=" + sessionInteractor.getMyRoster().getParticipantId();

        this.dsId = dsConfInfo.DSId;
        return dsConfInfo;
    }

    // Returns true only when an engine is available and not yet initialized.
    private boolean initEngine() {
        // The sink is installed only when the instance is first obtained; later calls reuse the
        // engine and its sink.
        if (engine == null) {
            engine = DSEngineController.getDSEngineInst();
            if (engine != null) {
                engine.setSink(new DSEngineController.IDSProviderSink() {
                    // The bitmap is cached, sized to the monitor, before the listener sees the
                    // share.
                    @Override
                    public void OnMointorShared(DSDefines.MX_MONITOR monitor, int[] matrix) {
                        cacheMonitorBitmap(monitor);
                        if (dataEventListener != null) {
                            dataEventListener.onMonitorShared(toMonitor(monitor), matrix);
                        }
                    }

                    @Override
                    public void OnMonitorUnshared(DSDefines.MX_MONITOR monitor) {
                        if (dataEventListener != null) {
                            dataEventListener.onMonitorUnShared(toMonitor(monitor));
                        }
                    }

                    @Override
                    public void OnMointorUpdatedWithBuf(DSDefines.MX_MONITOR monitor, Rect dirty, int[] buffer) {
                        // Covers updates that arrive with no prior share event by creating the
                        // cache lazily.
                        if(monitorBitmapData == null){
                            cacheMonitorBitmap(monitor);
                        }
                        if (dataEventListener != null) {
                            dataEventListener.onMonitorUpdated(toMonitor(monitor), dirty, buffer);
                        }
                    }

                    @Override
                    public void OnMouseUpdate(DSDefines.MX_MOUSEINFO mouse) {
                        // Mouse updates with no info are dropped.
                        if (dataEventListener != null && mouse != null) {
                            dataEventListener.onMouseUpdate(toMouseInfo(mouse));
                        }
                    }

                    // Field assignments share the engine's objects and arrays, such as
                    // arrDataBits, rather than copying them.
                    private MouseInfo toMouseInfo(DSDefines.MX_MOUSEINFO mouseInfo) {
                        MouseInfo mInfo = new MouseInfo();
                        mInfo.mousePos = mouseInfo.mousePoint;
                        mInfo.monitorId = mouseInfo.monitorId;
                        mInfo.cursor = toCursorInfo(mouseInfo.cursorInfo);

                        return mInfo;
                    }

                    private CursorInfo toCursorInfo(DSDefines.MX_CURSORINFO cur) {
                        CursorInfo cursorInfo = new CursorInfo();
                        cursorInfo.arrDataBits = cur.pDataBits;
                        cursorInfo.cx = cur.szSize.cx;
                        cursorInfo.cy = cur.szSize.cy;
                        cursorInfo.nDataSize = cur.nDataSize;
                        cursorInfo.nDataType = cur.nDataType;
                        cursorInfo.ptHotspot = cur.ptHotSpot;
                        return cursorInfo;
                    }

                    // While the provider is live with an engine, a presenter drops the cached
                    // bitmap and the session is stopped. Otherwise the listener is only told that
                    // the share stopped.
                    @Override
                    public void OnDisconnected() {
                        Log.w(TAG, "OnDisconnected mLiveSessionInteractor=" + sessionInteractor);
                        if (sessionInteractor != null && engine != null) {
                            if (sessionInteractor.isPresenter()) {
                                releaseMonitorBitmap();
                            }
                            stopSession();
                        } else if (screenShareListener != null) {
                            screenShareListener.onScreenShareStopped(ScreenShareProviderImpl.this);
                        }
                    }

                    // A presenter connection starts capture on the deferred target view and
                    // reports Started to the server. A joining connection skips both and tells the
                    // listener the share started. Either way a pending startCallback is completed.
                    @Override
                    public void OnConnected() {
                        if (!isJoining) {
                            Log.d(TAG, "OnConnected, setDesktopShare Status Started");
                            engine.startCapture(targetView);
                            targetView = null;

                            setDesktopShareStatus(ScreenShareProvider.ScreenShareStatus.Started, null);
                        }
                        if (startCallback != null) {
                            startCallback.onCompleted(null);
                            startCallback = null;
                        }
                        if (screenShareListener != null && isJoining) {
                            screenShareListener.onScreenShareStarted(ScreenShareProviderImpl.this);
                        }
                    }

                    // startCallback is failed with code 4 but not cleared, so a later OnConnected
                    // could still complete it.
                    @Override
                    public void OnProxyFailed() {
                        Log.e(TAG, "OnProxyFailed need set proxy");
                        if (startCallback != null) {
                            startCallback.onFailed(SessionErrorImp.getError(4));
                        }
                    }
                });
            }
        }
        // Covers both "no engine available" and "engine already initialised", so callers skip
        // StartDS and JoinDS in both cases.
        if (engine == null || engine.isInited()) {
            Log.w(TAG, "checkToInitDSModel");
            return false;
        }

        return true;
    }

    /**
     * status is updated locally before anything is sent, so it changes even when the request
     * cannot go out. With a page, a request carrying the page id and the state's value is posted.
     */
    private void setDesktopShareStatus(final ScreenShareProvider.ScreenShareStatus state, final ApiCallback<Void> callback) {
        Log.w(TAG, "setDesktopShareStatus state=" + state);
        status = state;
        if (desktopSharePage == null) {
            Log.e(TAG, "setDesktopShareStatus mDSPage is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(258));
            }
            logToServer(TAG, "setDesktopShareStatus failed state=" + state);
            return;
        }

        JsonRequest request = new JsonRequest("SET_DESKTOP_SHARING_STATE");
        request.setObjectId(sessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("page_id", desktopSharePage.getId());
        request.addDataItem("state", status.getValue());
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Successful responses complete the callback, and finished failures fail it. A
                // response that is neither leaves the callback unanswered.
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    logToServer(TAG, "setDesktopShareStatus state=" + state);
                } else if (response.isRequestDone()) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response));
                    } else {
                        Log.e(TAG, "setDesktopShareStatus fail to set state=" + response);
                    }

                    logToServer(TAG, "setDesktopShareStatus failed state=" + state);
                }
            }
        });
    }

    /**
     * Runs after a successful engine release. A presenter stops page sharing without a callback,
     * while an attendee frees the cached bitmap. Then both listeners are notified and the pending
     * stopCallback completes. sessionInteractor must still be set here, since it is dereferenced
     * unconditionally.
     */
    @Override
    public void OnDSEngineStopped() {
        Log.w(TAG, "OnDSEngineStopped() mLiveSessionInteractor=" + sessionInteractor);
        logToServer(TAG, "stopScreenShareComponent on ScreenShare Core Stopped");
        if (sessionInteractor.isPresenter()) {
            Log.d(TAG, "OnDSEngineStopped(), it is presenter");
            sessionInteractor.stopPageSharing(null);
        } else {
            // Runs while engine is still non-null, because stopScreenShareComponent clears it only
            // after this method returns; releaseMonitorBitmap does nothing once engine is null.
            releaseMonitorBitmap();
        }

        if (screenShareListener != null) {
            screenShareListener.onScreenShareStopped(this);
        }

        if (lifeCycleListener != null) {
            lifeCycleListener.onScreenShareStopped();
        }
        if (stopCallback != null) {
            stopCallback.onCompleted(null);
            stopCallback = null;
        }
        Log.w(TAG, "OnDSEngineStopped() end");
    }

    /**
     * Unlike setDataEventListener, this refreshes only an initialised engine.
     */
    @Override
    public void refreshSharingInfo() {
        if (engine != null && engine.isInited()) {
            engine.refreshSharingInfo();
        }
    }

    /**
     * Returns null before any monitor is cached and after releaseMonitorBitmap clears the cache.
     */
    @Override
    public Bitmap getMonitorBitmap() {
        Bitmap bmp = null;
        if (monitorBitmapData == null) {
            Log.e(TAG, "getMonitorBitmap mMonBmpData is null!");
        } else {
            bmp = monitorBitmapData.bmp;
        }
        return bmp;
    }

    @Override
    public void setOnLifeCycleEventListener(OnLifeCycleEventListener listener) {
        this.lifeCycleListener = listener;
    }

    private boolean isEngineInited() {
        return engine != null && engine.isInited();
    }

    /**
     * rcMonitor is assigned by reference, so the Monitor shares the engine's Rect.
     */
    private Monitor toMonitor(DSDefines.MX_MONITOR mx_monitor) {
        Monitor oMonitor = new Monitor();
        oMonitor.id = mx_monitor.MonitorId;
        oMonitor.name = mx_monitor.MonitorName;
        oMonitor.rcMonitor = mx_monitor.rcMonitor;
        oMonitor.bitPixel = mx_monitor.bitsPixel;
        oMonitor.deviceId = mx_monitor.DeviceId;
        oMonitor.deviceName = mx_monitor.DeviceName;
        return oMonitor;
    }

    /**
     * Overwrites desktopSharePage with the session's sharing page as a side effect, even when that
     * page is null.
     */
    private boolean hasSharingPage() {
        boolean ret = true;
        desktopSharePage = sessionInteractor.getSharingPage();
        if (desktopSharePage == null) {
            Log.e(TAG, "initAttendeeView there isn't sharing page!");
            ret = false;
        }

        return ret;
    }

    /**
     * Keeps one ARGB_8888 bitmap sized to the shared monitor. A same-sized existing bitmap is
     * kept, and a recycled one is dropped with no new allocation this call. A size change recycles
     * the old bitmap and allocates anew: 1920x1080 changing to 1280x720 gives a 1280x720 bitmap of
     * 3,686,400 bytes.
     */
    private void cacheMonitorBitmap(DSDefines.MX_MONITOR mon) {
        Monitor newMon = toMonitor(mon);
        if (monitorBitmapData == null) {
            monitorBitmapData = new MonitorBitmapData();
        }
        // With no previous monitor isSameMonitorSize is false, so the first cache counts as a size
        // change.
        boolean sizeChanged = (isSameMonitorSize(monitorBitmapData.mon, newMon) == false);
        if (monitorBitmapData.bmp != null) {
            if (monitorBitmapData.bmp.isRecycled()) {
                monitorBitmapData.bmp = null;
                System.gc();
                return;
            } else {
                if (sizeChanged) {
                    monitorBitmapData.bmp.recycle();
                    System.gc();
                    // A new bitmap is allocated only after the old one is confirmed recycled.
                    if (!monitorBitmapData.bmp.isRecycled()) {
                        return;
                    }
                } else {
                    return;
                }
            }
        }

        final Rect rcMon = mon.rcMonitor;
        // Empty or zero-sized monitor bounds allocate nothing, and any recycled bitmap left by the
        // size-change branch stays in place until the next call clears it.
        if (rcMon == null || rcMon.width() == 0 || rcMon.height() == 0) {
            return;
        }

        monitorBitmapData.mon = toMonitor(mon);
        try {
            monitorBitmapData.bmp = Bitmap.createBitmap(rcMon.width(), rcMon.height(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * Does nothing once engine is null, so callers must run it before the engine reference is
     * cleared, as OnDisconnected and OnDSEngineStopped do.
     */
    private void releaseMonitorBitmap() {
        if (monitorBitmapData == null || engine == null) {
            return;
        }

        if (monitorBitmapData.bmp == null) {
            monitorBitmapData.mon = null;
            return;
        }

        // A bitmap already recycled is dropped but the monitor entry is kept.
        if (monitorBitmapData.bmp.isRecycled()) {
            monitorBitmapData.bmp = null;
            return;
        }

        monitorBitmapData.bmp.recycle();
        monitorBitmapData.bmp = null;
        monitorBitmapData.mon = null;

        System.gc();
    }

    /**
     * Any null monitor or null bounds counts as a different size.
     */
    private boolean isSameMonitorSize(Monitor mon1, Monitor mon2) {
        return mon1 != null && mon2 != null && mon1.rcMonitor != null && mon2.rcMonitor != null
                && mon1.rcMonitor.width() == mon2.rcMonitor.width() && mon1.rcMonitor.height() == mon2.rcMonitor.height();
    }

    /**
     * A participant who is not presenter asks the session to take over and hands the callback
     * through; one who already is completes synchronously with true.
     */
    private void ensurePresenter(final Interactor.Callback<Boolean> callback) {
        if (!sessionInteractor.isPresenter()) {
            sessionInteractor.setPresenterToSelf(callback);
        } else {
            callback.onCompleted(true);
        }
    }

    /**
     * After cleanup nulls the interactor, events fall back to the local log.
     */
    private void logToServer(final String module, String event) {
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog(module, event);
        } else {
            Log.w(module, event);
        }
    }
}
