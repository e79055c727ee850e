/*
 * Connects the live meeting screen (LiveMeetView) to the running session. User actions such as
 * leaving, muting, sharing, recording and camera toggles go to the LiveMeetManager singleton or
 * the MxSessionProvider, and their asynchronous callbacks show or hide progress and update the
 * view. Events from two Otto-style buses (MxMeetBusProvider and BusProvider) are switched on their
 * integer ids and turned into view calls, invitations, copy or snap operations and video join or
 * leave requests. App foreground and background changes leave video on the way out and rejoin it
 * on return, reopening the camera if it was on. initialize must run first, because it reads the
 * session provider and registers every listener that cleanup later removes; the view is attached
 * in onViewCreate and cleared in onViewDestroy, so each callback checks it for null.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SharingPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RecordingProvider;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter for the meeting screen, and also a Foreground listener, so one instance handles UI
 * commands, bus events and app visibility changes, all sharing the fields below.
 */
public class LiveMeetPresenterImpl implements Foreground.Listener, LiveMeetPresenter {
    private final static Logger logger = LoggerFactory.getLogger(LiveMeetPresenterImpl.class);

    /**
     * Null before onViewCreate and after onViewDestroy; async callbacks can arrive in either
     * window, which is why every use re-checks it.
     */
    private LiveMeetView view;
    /**
     * Read once in initialize and kept for the presenter's lifetime; when it is null most queries
     * return false or null and most actions log a warning and return.
     */
    private MxSessionProvider sessionProvider;
    /**
     * Bound to the meeting's binder object in initialize; stays uninitialised when the session has
     * no binder object.
     */
    private FileImportInteractor fileImportInteractor;
    /**
     * Application-wide visibility tracker; also read by the require-to-join-video handler to skip
     * joining while in the background.
     */
    private Foreground foreground;
    /**
     * Camera source saved by onBecameBackground when my own video was running, so
     * onBecameForeground reopens the same camera.
     */
    private CameraCapture.E_AVVideoCaptureSource cameraCaptureSource;
    /**
     * Set on backgrounding with my video on; cleared only in onBecameForeground after rejoining
     * video succeeds and the reopen is requested.
     */
    private boolean resumeCameraOnForeground;

    @Override
    public void initialize(Void data) {
        // Both buses are registered before any state is read, so events posted from here on reach
        // the @Subscribe methods below.
        MxMeetBusProvider.register(this);
        BusProvider.getInstance().register(this);

        // The cast requires ApplicationDelegate.getContext to return the Application instance,
        // otherwise a ClassCastException is thrown here.
        foreground = Foreground.init((Application) ApplicationDelegate.getContext());
        foreground.addListener(this);

        // This is the only place the provider is fetched, so a provider that LiveMeetManager
        // creates later is not seen by this presenter.
        sessionProvider = LiveMeetManager.getInst().getSessionProvider();

        fileImportInteractor = new FileImportInteractorImpl();
        // Without a binder object the import interactor is left uninitialised and only an error is
        // logged; initialisation still completes.
        if (sessionProvider != null && sessionProvider.getBinderObject() != null) {
            fileImportInteractor.init(sessionProvider.getBinderObject());
        } else {
            Log.e("LiveMeetPresenterImpl", "binderObject is null!");
        }
    }

    /**
     * Undoes the three registrations made in initialize; it must follow initialize, because
     * foreground is only assigned there.
     */
    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
        BusProvider.getInstance().unregister(this);
        foreground.removeListener(this);
    }

    /**
     * Pushes the whole current session state into a freshly attached view: meet id, recording
     * state, the host-only leave button variant, my audio status, unread chat count, meet link and
     * the sharing button. With no session provider the view gets nothing.
     */
    @Override
    public void onViewCreate(LiveMeetView view) {
        this.view = view;
        if (sessionProvider != null) {
            String meetId = sessionProvider.getSessionId();
            this.view.setMeetId(meetId);

            RecordingProvider.RecordingStatus recordingState = sessionProvider
                    .getRecordingProvider().getRecordingStatus();
            this.view.setRecordingState(recordingState);

            this.view.setLeaveButton(sessionProvider.isHost());

            Participant myself = sessionProvider.getMyRoster();
            // getMyRoster returns a Participant; this cast and the one in getMyself require it to
            // be a SessionRoster.
            this.view.setMyAudioStatus((SessionRoster) myself);

            // The view throws ChatWindowAlreadyShownException when the chat is already open; here
            // it is only printed, whereas the chat event handler resets the unread count in the
            // same case.
            try {
                this.view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
            } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                e.printStackTrace();
            }

            // Update meet link
            this.view.setMeetLink(LiveMeetManager.getInst().getMeetUrl());
            // The sharing button is offered only to the presenter and starts unselected; the
            // branches below select it when a share is already running.
            this.view.setSharingButton(sessionProvider.isPresenter());
            this.view.setSharingButtonSelected(false);

            // A presenter is not given the screen-share viewer, matching the screen-share-started
            // event handler, which switches presenters to the floating view instead.
            if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                //handle on resume when screen sharing started
                if (!sessionProvider.isPresenter()) {
                    this.view.onScreenShareStarted(sessionProvider.getScreenShareProvider());
                }
                this.view.setSharingButtonSelected(true);
            } else if (LiveMeetManager.getInst().isFileSharingStarted()) {
                //handle on resume when file sharing started
                if (sessionProvider != null) {
                    this.view.onFileShareStarted(sessionProvider.getFilePresentingProvider());
                }
                this.view.setSharingButtonSelected(true);
            }
        }
    }

    @Override
    public void onViewDestroy() {
        // Dropping the reference stops callbacks from touching a destroyed view; pending
        // operations still complete, their view updates are just skipped.
        this.view = null;
    }

    /**
     * Hosts end the whole session while others only leave it; both paths show progress first and
     * hide it in every callback. Failures reach both the end-meet listener and the view, but on
     * success the two paths differ, as noted inside.
     */
    @Override
    public void leaveMeet() {
        if (sessionProvider == null) {
            logger.warn("leaveMeet(), <mSessionProvider> cannot be null!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        if (sessionProvider.isHost()) {
            // On the host path a successful end notifies the listener (when one is set and the
            // session id is non-null) and then always tells the view the meet was left.
            sessionProvider.endSession(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                    }

                    // The session id is read again inside the callback, after endSession has
                    // completed; if it is null by then the listener is skipped but the view is
                    // still notified.
                    if (MXUICustomizer.getOnEndMeetListener() != null && sessionProvider.getSessionId() != null) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEnded(sessionProvider.getSessionId());
                    }

                    if (view != null) {
                        view.onMeetLeft();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }

                    if (MXUICustomizer.getOnEndMeetListener() != null) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEndFailed(error.getErrorCode(),
                                error.getErrorMessage());
                    }

                    if (view != null) {
                        view.onMeetLeftFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        } else {
            // On the non-host path the listener and the view are alternatives, not both, as the
            // success branch below shows.
            sessionProvider.leaveSession(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                    }

                    // With a listener registered the view's onMeetLeft is never called, and the
                    // listener itself gets onMeetEnded only when the session id is non-null;
                    // without a listener the view is told directly.
                    if (MXUICustomizer.getOnEndMeetListener() != null) {
                        if (sessionProvider.getSessionId() != null) {
                            MXUICustomizer.getOnEndMeetListener().onMeetEnded(sessionProvider.getSessionId());
                        }
                    } else {
                        if (view != null) {
                            view.onMeetLeft();
                        }
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }

                    // Failures reach the listener and the view on both paths, carrying the
                    // SessionError's code and message.
                    if (MXUICustomizer.getOnEndMeetListener() != null) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEndFailed(error.getErrorCode(),
                                error.getErrorMessage());
                    }

                    if (view != null) {
                        view.onMeetLeftFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        }
    }

    @Override
    public void muteMyself() {
        logger.info("muteMyself()");
        // Calls go through LiveMeetManager's VoIP provider with a null callback, so the result is
        // not observed here; with no VoIP provider the call does nothing.
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        }
    }

    @Override
    public void unmuteMyself() {
        logger.info("unmuteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(null);
        }
    }

    @Override
    public void muteAll() {
        logger.info("muteAll()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            // muteOthers mutes the other participants, not the caller; like the self mute and
            // unmute, it is skipped when there is no VoIP provider.
            LiveMeetManager.getInst().getVoipProvider().muteOthers(null);
        }
    }

    @Override
    public SessionRoster getMyself() {
        // Null when there is no session provider.
        return sessionProvider == null ? null : (SessionRoster) sessionProvider.getMyRoster();
    }

    @Override
    public void joinAudioConf(boolean isMuted) {
        // Delegated straight to the manager with no progress display and no null checks; isMuted
        // chooses whether to join already muted.
        LiveMeetManager.getInst().joinAudio(isMuted);
    }

    @Override
    public boolean isFileShareStarted() {
        // Asks the session provider directly, whereas onViewCreate asks LiveMeetManager's
        // isFileSharingStarted to restore the sharing state.
        final boolean shared;
        if (sessionProvider == null) {
            logger.warn("isFileShareStarted(), <mSessionProvider> cannot be null!");
            shared = false;
        } else {
            shared = sessionProvider.isFilePresenting();
        }

        return shared;
    }

    @Override
    public boolean isScreenShareStarted() {
        final boolean shared;
        if (sessionProvider == null) {
            logger.warn("isScreenShareStarted(), <mSessionProvider> cannot be null!");
            shared = false;
        } else {
            // Returns false without a session provider, the same fallback used by
            // isFileShareStarted.
            shared = sessionProvider.isScreenSharing();
        }

        return shared;
    }

    /**
     * Progress spans the request; success hides it and switches panels, while failure only hides
     * it and shows no error.
     */
    @Override
    public void startShareExistFiles() {
        if (view != null) {
            view.showProgress();
        }
        // The callback may run after the view is destroyed, so the panel switch happens only if a
        // view is still attached.
        LiveMeetManager.getInst().startShareExistedFiles(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (view != null) {
                    view.hideProgress();
                    // After the existing files have been shared, the view switches to the sharing
                    // panel.
                    view.switchToPanel(AppDefs.PANEL_ID_LIVE_SHARING);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void startWhiteBoard(final String fileName) {
        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareWhiteBoard(fileName, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void startShareFile(String filePath) {
        // An empty or null path is refused with an error in the view and nothing is sent;
        // otherwise progress is shown until either callback hides it.
        if (TextUtils.isEmpty(filePath)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        } else {
            if (view != null) {
                view.showProgress();
            }

            LiveMeetManager.getInst().startShareWithFile(filePath, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }

    }

    @Override
    public void startShareVideoFile(ImageProcessor.BelrazoClipInfo info) {
        // A null info or empty path is refused with an error, while a path that does not exist on
        // disk returns silently below without any message or progress.
        if (info == null || android.text.TextUtils.isEmpty(info.path)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        File videoFile = new File(info.path);
        if (!videoFile.exists()) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // The absolute path, the clip's width and height, its backgroupPath, thumbnail path and
        // length are forwarded; the second argument is always null here.
        LiveMeetManager.getInst().startShareVideoFile(videoFile.getAbsolutePath(), null, info.width, info.height,
                info.backgroupPath, info.thumbnailPath, info.length, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void startScreenSharing() {
        // Progress covers only the start request; the screen-share viewer or floating view is
        // driven later by the MeetShareEvent handler.
        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startScreenShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(final Void response) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(final SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void stopSharing(boolean isScreenShare) {
        if (sessionProvider == null) {
            logger.warn("stopSharing(), <mSessionProvider> cannot be null!!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        if (isScreenShare) {
            sessionProvider.getScreenShareProvider().stopShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(final Void response) {

                    // Progress is hidden before the view is told the screen share ended, in the
                    // same callback.
                    if (view != null) {
                        view.hideProgress();
                        view.onScreenShareEnded();
                    }
                }

                @Override
                public void onFailed(final SessionError error) {
                    logger.error("stopFileShare(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());

                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            // The file branch uses endShare on the file presenting provider rather than stopShare.
            sessionProvider.getFilePresentingProvider().endShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(final Void response) {
                    if (view != null) {
                        view.hideProgress();
                        view.onFileShareEnded();
                    }
                }

                @Override
                public void onFailed(final SessionError error) {
                    Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public boolean isHost() {
        // False without a session provider, so a presenter with no session never shows host-only
        // controls.
        return sessionProvider == null ? false : sessionProvider.isHost();
    }

    @Override
    public RecordingProvider.RecordingStatus getRecordingStatus() {
        // Null without a session provider; startRecording treats that null like any other
        // non-PAUSED, non-STARTED value.
        return sessionProvider == null ? null : sessionProvider.getRecordingProvider().getRecordingStatus();
    }

    @Override
    public void startRecording() {
        // PAUSED becomes RESUMED, STARTED is left alone, and every other value, null included,
        // requests STARTED. Example: a PAUSED recording sends RESUMED; a STOPPED one sends
        // STARTED.
        RecordingProvider.RecordingStatus currentState = getRecordingStatus();
        if (currentState == RecordingProvider.RecordingStatus.PAUSED) {
            LiveMeetManager.getInst().setRecordingStatus(RecordingProvider.RecordingStatus.RESUMED);
        } else if (currentState != RecordingProvider.RecordingStatus.STARTED) {
            LiveMeetManager.getInst().setRecordingStatus(RecordingProvider.RecordingStatus.STARTED);
        }
    }

    @Override
    public void pauseRecording() {
        // Sent unconditionally, without checking the current status as startRecording does.
        LiveMeetManager.getInst().setRecordingStatus(RecordingProvider.RecordingStatus.PAUSED);
    }

    @Override
    public void stopRecording() {
        // Also unconditional; the view's recording indicator is updated from the recording event
        // handler, not here.
        LiveMeetManager.getInst().setRecordingStatus(RecordingProvider.RecordingStatus.STOPPED);
    }

    @Override
    public void turnOnCamera(final int cameraId) {
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            // Here the ordinal is resolved immediately, so a bad cameraId throws in the caller.
            LiveMeetManager.getInst().turnOnMyVideo(CameraCapture.E_AVVideoCaptureSource.values()[cameraId],
                    new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (view != null) {
                                view.onCameraOpened();
                            }
                            logger.info("turnOnMyVideo(), success");
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            logger.error("turnOnMyVideo(), code={}, message={}", error.getErrorCode(),
                                    error.getErrorMessage());
                        }
                    });
        } else {
            // Joining must succeed before turnOnMyVideo is attempted; a failed join reports to the
            // view and never touches the camera.
            LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.onVideoSessionJoinSuccess();
                    }

                    // In this branch the ordinal is resolved later, inside the join callback, so a
                    // bad cameraId throws there instead of in turnOnCamera.
                    LiveMeetManager.getInst().turnOnMyVideo(CameraCapture.E_AVVideoCaptureSource.values()[cameraId],
                            new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    if (view != null) {
                                        view.onCameraOpened();
                                    }
                                    logger.info("turnOnMyVideo(), success");
                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    logger.error("turnOnMyVideo(), code={}, message={}", error.getErrorCode(),
                                            error.getErrorMessage());
                                }
                            });
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("joinVideo(), errorCode={}, errorMessage={}", error.getErrorCode(),
                            error.getErrorMessage());
                    if (view != null) {
                        view.onVideoSessionJoinFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        }
    }

    @Override
    public void turnoffCamera() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            LiveMeetManager.getInst().turnOffMyVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.onCameraClosed();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error(
                            "turnoffCamera failed and errorCode={} errorMsg={}",
                            error.getErrorCode(), error.getErrorMessage());
                }
            });
        } else {
            LiveMeetManager.getInst().leaveVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.onVideoSessionLeaveSuccess();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("leavevideo failed and errorCode={} errorMsg={}",
                            error.getErrorCode(), error.getErrorMessage());
                }
            });
        }
    }

    @Override
    public void checkVideoStatus() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.onVideoSessionJoinSuccess();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        logger.error("Join video in onResume failed, errorCode={}, errorMessage={}",
                                error.getErrorCode(), error.getErrorMessage());

                    }
                });
            }
        } else {
            // Both conditions are needed: leaving while my own camera runs would cut my outgoing
            // video, and leaving when not joined has nothing to do.
            if (!LiveMeetManager.getInst().isMyVideoStarted()
                    && LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().leaveVideo(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.onVideoSessionLeaveSuccess();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        logger.error("leave video in onResume failed, errorCode={}, errorMessage={}",
                                error.getErrorCode(), error.getErrorMessage());
                    }
                });
            }
        }
    }

    @Override
    public void markChatMessagesAsRead() {
        // The counter is reset before the badge is cleared, so if the view throws because the chat
        // window is shown, the count is already zero.
        LiveMeetManager.getInst().resetUnreadMessageCount();
        try {
            if (view != null) {
                view.setChatBadge(0);
            }
        } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasFileToSave() {
        // False without a session provider, so callers see nothing to save.
        return sessionProvider != null ? sessionProvider.hasFilesToSave() : false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event bus
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetSelfEvent evt) {
        // Only the meet-ended id is handled: the end-meet listener is notified when a session id
        // is known, then the view is told the meet ended; other ids are ignored.
        final int id = evt.getId();
        switch (id) {
            case MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded: {
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    String meetId = null;
                    if (sessionProvider != null) {
                        meetId = sessionProvider.getSessionId();
                    }
                    if (meetId != null) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                    }
                }
                if (view != null) {
                    view.onMeetEnded();
                }
            }
            break;

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetRosterEvent evt) {
        // Roster events are dispatched by id; each branch checks the view and, where it reads
        // session state, the session provider before acting.
        final int id = evt.getId();
        switch (id) {
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterUpdated: {
                final SessionRoster roster = evt.roster;
                // Only my own roster entry matters here: its host flag picks the leave button
                // variant and its audio state refreshes my mic display.
                if (roster.isMyself() && view != null) {
                    view.setLeaveButton(roster.isHost());
                    view.setMyAudioStatus(roster);
                }
            }

            break;

            case MxMeetBusProvider.MeetRosterEvent.Callback_onPresenterChanged: {
                if (view != null && sessionProvider != null) {
                    // The view receives my current presenter flag read from the session, not data
                    // from the event.
                    view.onPresenterChanged(sessionProvider.isPresenter());
                }
            }
            break;

            case MxMeetBusProvider.MeetRosterEvent.Callback_onHostChanged: {
                if (view != null && sessionProvider != null) {
                    view.onHostChanged(sessionProvider.isHost());
                }
            }
            break;

            case MxMeetBusProvider.MeetRosterEvent.Callback_onRequireToJoinVideo: {
                // A request to join video is honoured only in the foreground; in the background it
                // is dropped, and onBecameForeground joins later only if others' video is running
                // or my camera was on at that point.
                if (!foreground.isBackground()) {
                    LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (view != null) {
                                view.onVideoSessionJoinSuccess();
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            logger.error("joinVideo(), errorCode={}, message={}", error.getErrorCode(),
                                    error.getErrorMessage());
                            if (view != null) {
                                view.onVideoSessionJoinFailed(error.getErrorCode(), error.getErrorMessage());
                            }
                        }
                    });
                }
            }
            break;

            case MxMeetBusProvider.MeetRosterEvent.Callback_onRequireToLeaveVideo: {
                // A null callback is passed, so the view is told the leave succeeded right away
                // instead of when it actually completes.
                LiveMeetManager.getInst().leaveVideo(null);
                if (view != null) {
                    view.onVideoSessionLeaveSuccess();
                }
            }
            break;

            case MxMeetBusProvider.MeetRosterEvent.Callback_onReclaimHostSuccess: {
                if (view != null) {
                    view.onReclaimHostSuccess();
                }
            }
            break;
        }
    }

    /**
     * Null-safe wrapper so the audio joined and left branches can change the speaker button
     * without their own view checks.
     */
    private void updateSpeakerButtonVisibility(int visiblity) {
        if (view != null) {
            view.setSpeakerButtonVisibility(visiblity);
        }
    }

    @Subscribe
    public void onAudioEvent(final MxMeetBusProvider.AudioEvent event) {
        // Joining audio shows the speaker button and calls toggleAutoScreenOff(true); leaving
        // hides it and calls toggleAutoScreenOff(false).
        final int id = event.getId();
        switch (id) {
            case MxMeetBusProvider.AudioEvent.onAudioEnabled: {
                if (view != null) {
                    view.enableVoice(true);
                }
            }
            break;

            case MxMeetBusProvider.AudioEvent.onAudioDisabled: {
                if (view != null) {
                    view.enableVoice(false);
                }
            }
            break;

            case MxMeetBusProvider.AudioEvent.onAudioJoined: {
                updateSpeakerButtonVisibility(View.VISIBLE);
                if (view != null) {
                    view.toggleAutoScreenOff(true);
                }
            }
            break;

            case MxMeetBusProvider.AudioEvent.onAudioLeft: {
                // INVISIBLE hides the button but keeps its layout space, so neighbouring controls
                // do not shift when audio is left.
                updateSpeakerButtonVisibility(View.INVISIBLE);
                if (view != null) {
                    view.toggleAutoScreenOff(false);
                }
            }
            break;

            case MxMeetBusProvider.AudioEvent.onSpeakerStatusChanged: {
                if (view != null) {
                    // The checked state is re-read from the system speakerphone setting rather
                    // than taken from the event.
                    view.setSpeakerButtonChecked(AndroidUtils.isSpeakerphoneOn(ApplicationDelegate.getContext()));
                }
            }
            break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetRecordEvent evt) {
        // The event's tag carries the new RecordingStatus; the cast requires the sender to put
        // exactly that type there.
        final int id = evt.getId();
        switch (id) {
            case MxMeetBusProvider.MeetRecordEvent.Callback_onRecordingStatusUpdated: {
                if (view != null) {
                    view.setRecordingState((RecordingProvider.RecordingStatus) evt.getTag());
                }
            }
            break;

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetShareEvent evt) {
        // Payloads come in the untyped param1 to param4 fields and are cast per id, so the sender
        // must fill the matching slots: a FilePresentingProvider or ScreenShareProvider in param1
        // for share starts, and a RectF, ShapeDrawStyle and Boolean in param2 to param4 for the
        // annotation context menu.
        final int id = evt.getId();
        switch (id) {
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStarted: {
                if (view != null) {
                    view.onFileShareStarted((FilePresentingProvider) evt.param1);
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStopped: {
                if (view != null) {
                    view.onFileShareEnded();
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStarted: {
                if (view != null) {
                    // The presenter is sharing its own screen, so its view moves to the floating
                    // view; everyone else opens the viewer with the provider from param1.
                    if (sessionProvider != null && sessionProvider.isPresenter()){
                        view.switchToFloating();
                    }else {
                        view.onScreenShareStarted((ScreenShareProvider) evt.param1);
                    }
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStopped: {
                if (view != null) {
                    view.onScreenShareEnded();
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onFileSharePickImage: {
                if (view != null) {
                    view.onPickImage();
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareEditSignature: {
                if (view != null) {
                    view.onEditSignature();
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareShowContextMenu: {
                if (view != null) {
                    view.onShowAnnotContextMenu((RectF) evt.param2, (ShapeDrawStyle) evt.param3, (Boolean) evt.param4);
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareHideContextMenu: {
                if (view != null) {
                    view.onHideAnnotSelectContextMenu();
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onCreateBubble: {
                if (view != null) {
                    // The bubble payload in param2 is handed to the view uncast, for both creating
                    // and editing.
                    view.onCreateBubble(evt.param2);
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onEditBubble: {
                if (view != null) {
                    view.onEditBubble(evt.param2);
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onShowBubbleIndicator: {
                if (view != null) {
                    // Expects a Boolean in param2 and a RectF in param3.
                    view.onShowBubblePlayIndicator((Boolean) evt.param2, (RectF) evt.param3);
                }
            }
            break;

            case MxMeetBusProvider.MeetShareEvent.Callback_onPageSwitched: {
                if (view != null) {
                    view.onSharingPageSwitched();
                }
            }
            break;

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(final ActionEvent event) {
        final int id = event.getId();
        switch (id) {
            // For this id the event source is the list of invitees as ContactInfo objects; a null
            // list is ignored.
            case 137: {
                List<ContactInfo<?>> invitees = (List<ContactInfo<?>>) event.getSource();
                if (invitees != null) {
                    ///check the invitees amount
                    List<Participant> participantList = LiveMeetManager.getInst().getAllParticipants();
                    int joinedAttendee = 0;
                    // Counts non-host participants in JOINED state; the host,
                    // invited-but-not-joined users and participants that are not SessionRoster are
                    // left out.
                    for(Participant participant : participantList) {
                        if (participant instanceof SessionRoster && !((SessionRoster) participant).isHost()) {
                            if (((SessionRoster) participant).getInvitedState() == SessionRoster.InviteState.JOINED) {
                                joinedAttendee++;
                            }
                        }
                    }
                    // The limit check gets invitees plus joined attendees, and a true result
                    // aborts the invite. Example: 3 joined attendees and 2 new invitees are
                    // checked as 5.
                    if(UserCapUtil.checkSessionUsersLimitation(isHost(), invitees.size() + joinedAttendee)) {
                        return;
                    }
                    InviteesVO vo = buildInviteesVO(invitees);
                    // The invitation text is built from a string resource with the meet URL filled
                    // in.
                    String message = ApplicationDelegate.getString(R.string.Please_join_my_Meet_, LiveMeetManager
                            .getInst().getMeetUrl());
                    LiveMeetManager.getInst().invite(vo, message, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (view != null) {
                                view.onInviteDone();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // Errors go through the meet limitation check first, then to the view
                            // with their code and message.
                            UserCapUtil.checkMeetLimitationErrorCode(errorCode);
                            if (view != null) {
                                view.onInviteFailed(errorCode, message);
                            }
                        }
                    });
                }
            }
            break;

            case ActionEvent.ACTION_COPY_PAGE_TO: {
                // Copy-page, copy-file and snap-screen requests share the same argument layout, so
                // they go to the three snap helpers below.
                handleSnapPageEvent(event);
            }
            break;

            case ActionEvent.ACTION_COPY_FILE_TO: {
                handleSnapFileEvent(event);
            }
            break;
            case ActionEvent.ACTION_SNAP_SCREEN_TO: {
                handleSnapScreenEvent(event);
            }
            break;

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetChatEvent evt) {
        final int id = evt.getId();
        switch (id) {
            // On new messages the badge shows the manager's unread count; when the chat window is
            // open the view throws and the count is reset instead, so unread messages do not pile
            // up while the chat is visible.
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated: {
                try {
                    if (view != null) {
                        view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                    }
                } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                    LiveMeetManager.getInst().resetUnreadMessageCount();
                }
            }
            break;
            default:
                break;
        }

    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetAnnotationEvent event) {
        final int id = event.getId();
        switch (id) {
            case MxMeetBusProvider.MeetAnnotationEvent.Callback_onToolChanged: {
                AnnotationToolProvider annotationToolProvider = (AnnotationToolProvider) event.param1;
            }
            break;

            // The provider in param1 supplies the canUndo and canRedo flags for the view's
            // controls; a null provider or detached view skips the update.
            case MxMeetBusProvider.MeetAnnotationEvent.Callback_onUndoRedoChanged: {
                AnnotationToolProvider provider = (AnnotationToolProvider) event.param1;
                if (view != null && provider != null) {
                    view.onUndoRedoChanged(provider.canUndo(), provider.canRedo());
                }
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.ParticipantEvent event) {
        final int id = event.getId();
        switch (id) {
            // A request from the participant list to pick a voice option is forwarded to the view.
            case MxMeetBusProvider.ParticipantEvent.onShowVoiceOptionDialog: {
                if (view != null) {
                    view.showVoiceOptionDialog();
                }
            }
            break;
        }
    }

    /**
     * Puts each contact into lists by preference: a non-empty email goes to emails only; otherwise
     * a UserObject adds its user id and a UserTeam its team id, and a contact that is neither is
     * dropped. A null list yields a VO with no lists set. Example: one contact with an email, one
     * UserObject and one UserTeam give one entry in each list.
     */
    private InviteesVO buildInviteesVO(List<ContactInfo<?>> inviteeList) {
        InviteesVO inviteesVO = new InviteesVO();

        if (inviteeList != null) {
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            inviteesVO.setEmails(emails);
            inviteesVO.setUserIds(userIds);
            inviteesVO.setTeamIds(teamIds);

            for (ContactInfo<?> contactInfo : inviteeList) {
                if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                    emails.add(contactInfo.getEmail());
                } else {
                    Object user = contactInfo.getUserObject();
                    if (user instanceof UserObject) {
                        userIds.add(((UserObject) user).getUserId());
                    }
                    if (user instanceof UserTeam) {
                        teamIds.add(((UserTeam) user).getTeamId());
                    }
                }
            }
        }

        return inviteesVO;
    }

    @Override
    public void onBecameForeground() {
        // Example: with no other video but resumeCameraOnForeground set and no video joined, the
        // join runs so the camera can be reopened.
        if ((LiveMeetManager.getInst().isOtherVideoStarted() || resumeCameraOnForeground)
                && !LiveMeetManager.getInst().isVideoSessionJoined()) {
            LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.onVideoSessionJoinSuccess();
                    }

                    // We need to turn on the camera after join successfully if it was turned on when switching to background
                    if (resumeCameraOnForeground && cameraCaptureSource != null) {
                        LiveMeetManager.getInst().turnOnMyVideo(cameraCaptureSource,
                                new ApiCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        if (view != null) {
                                            view.onCameraOpened();
                                        }
                                    }

                                    @Override
                                    public void onFailed(SessionError error) {
                                        logger.error("Reopen camera failed after switching from background");
                                    }
                                });
                        // The flag is cleared as soon as the reopen is requested, not when it
                        // succeeds, so a failed reopen is not retried; a failed join keeps the
                        // flag for the next try.
                        resumeCameraOnForeground = false;
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("joinVideo() after switching back from background, errorCode={}, errorMessage={}", error.getErrorCode(),
                            error.getErrorMessage());
                    if (view != null) {
                        view.onVideoSessionJoinFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onBecameBackground() {
        // Any joined video session is left on backgrounding; if my own video was on, the capture
        // source and resume flag are saved first so onBecameForeground can restore them.
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            if (LiveMeetManager.getInst().isMyVideoStarted()) {
                // Read before leaveVideo is requested, while my video is still running.
                cameraCaptureSource = LiveMeetManager.getInst().getCaptureSource();
                resumeCameraOnForeground = true;
            }
            LiveMeetManager.getInst().leaveVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.onVideoSessionLeaveSuccess();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("Leave video while switching to background failed");
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeActionEvent(final ActionEvent event) {
        final int id = event.getId();
        switch (id) {
            case ActionEvent.ACTION_LIVE_MEET_COPY_PAGE_TO: {
                // The target folder comes from a Parcels-wrapped BinderFolderVO in the arguments;
                // without one the folder stays null.
                BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels
                        .unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder folder = null;
                if (binderFolderVO != null) {
                    folder = binderFolderVO.toBinderFolder();
                }

                UserBinder binder = (UserBinder) event.getSource();
                if (binder != null) {
                    // The binder is the event source; copyAllPagesToBinder leaves the meet once
                    // the copy succeeds.
                    copyAllPagesToBinder(binder, folder);
                }
            }
            break;

            case ActionEvent.ACTION_LIVE_MEET_IMPORT_BINDER_PAGES: {
                List<DecoratedFile> decoratedFiles = (List<DecoratedFile>) event.getSource();
                // getString's default makes a missing binder_id null, and that case is logged
                // instead of shared.
                final String binder_id = ((Bundle) event.getTag())
                        .getString("binder_id", null);
                if (decoratedFiles != null && binder_id != null) {
                    List<BinderFile> files = new ArrayList<BinderFile>();
                    for (DecoratedFile decoratedFile : decoratedFiles) {
                        // Each DecoratedFile's source must be a BinderFile or this cast throws.
                        files.add((BinderFile) decoratedFile.getSource());
                    }
                    startShareBinderFiles(binder_id, files);
                } else {
                    logger.error("Error, files or binder is null when import pages from binder.");
                }
            }
            break;
            case ActionEvent.ACTION_IMPORT_DESKTOP_FILE_SUCCESS: {
                // Neither callback updates the view, so this request shows no progress and no
                // error.
                LiveMeetManager.getInst().startShareDesktopFiles(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        //Do nothing and wait the session started
                    }

                    @Override
                    public void onFailed(final SessionError error) {
                    }
                });
            }
            break;
        }
    }

    /**
     * Copies the meeting's BinderPage entities into the target binder and folder, then leaves the
     * meet on success, which ends the session for a host. Returns without copying when there is no
     * session, no entity list or no binder object; copy errors are only logged.
     */
    private void copyAllPagesToBinder(UserBinder binder, BinderFolder folder) {
        List<EntityBase> entitys = null;
        BinderObject binderObject = null;
        if (sessionProvider != null) {
            entitys = sessionProvider.getAllPages();
            binderObject = sessionProvider.getBinderObject();
        }
        if (entitys == null || binderObject == null) {
            return;
        }

        List<BinderPage> pages = new ArrayList<>();
        List<BinderFile> files = new ArrayList<>();
        for (EntityBase entityBase : entitys) {
            if (entityBase instanceof BinderPage) {
                pages.add((BinderPage) entityBase);
            } else if (entityBase instanceof BinderFile) {
                files.add((BinderFile) entityBase);
            }
        }
        BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        // The interactor is bound to the meeting's own binder object as the copy source.
        binderFileFolderInteractor.init(binderObject, null);
        binderFileFolderInteractor.copyPages(pages, binder, folder, true, false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                leaveMeet();
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("copyPages errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    public void startShareBinderFiles(final String binderId, List<BinderFile> selectedFiles) {
        // A null or empty selection is refused with the same path-empty message the single-file
        // starters use.
        if (selectedFiles == null || selectedFiles.size() == 0) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        } else {
            if (view != null) {
                view.showProgress();
            }
            // Progress spans the share request and is hidden on both outcomes; no error is shown
            // on failure.
            LiveMeetManager.getInst().startShareBinderFiles(binderId, selectedFiles, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void startShareWebNote(String fileUri, String fileName) {
        // An empty or null URI is refused with an error; otherwise progress is shown until the
        // manager calls back.
        if (android.text.TextUtils.isEmpty(fileUri)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        } else {
            if (view != null) {
                view.showProgress();
            }
            LiveMeetManager.getInst().startShareWebNote(fileUri, fileName, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void startShareUrlFile(String fileUrl, String fileName) {
        // Same pattern as startShareWebNote, but with a remote file URL.
        if (android.text.TextUtils.isEmpty(fileUrl)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        } else {
            if (view != null) {
                view.showProgress();
            }
            LiveMeetManager.getInst().startShareUrlFile(fileUrl, fileName, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void startShareGeoLocation(ImageProcessor.BitmapInfo info, String address) {
        // A null BitmapInfo is refused with the path-empty message even though no path was given.
        if (info == null) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        } else {
            if (view != null) {
                view.showProgress();
            }
            // The image path, output size, thumbnail and tags from the BitmapInfo are sent
            // together with the address text.
            LiveMeetManager.getInst().startShareGeoLocation(info.path, address, info.outWidth, info.outHeight, info
                    .thumbnailPath, info.tags, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void openGeoLocation() {
        // Needs a view, a session and a binder object; the view opens the location picker for the
        // meeting's UserBinder.
        if (view != null && sessionProvider != null && sessionProvider.getBinderObject() != null) {
            view.openGeoLocation(sessionProvider.getBinderObject().getUserBinder());
        }
    }

    @Override
    public void startSnap(EntityBase current) {
        if (sessionProvider != null && current != null) {
            boolean isScreenShare = false;
            if (current instanceof BinderPage) {
                // page type 80 marks a screen share page
                isScreenShare = ((BinderPage) current).getType() == SharingPage.TYPE_SCREENSHARE;
            }

            if (isScreenShare) {
                Bitmap bmp = null;
                if (sessionProvider != null) {
                    bmp = sessionProvider.getMonitorBitmap();
                }
                // A null or recycled bitmap cancels the snap silently, with nothing shown to the
                // user.
                if (bmp != null && !bmp.isRecycled()) {
                    String path = ImageUtil.saveAsJPEG(bmp, ApplicationDelegate.getTempFolder(), 100);
                    String thumb_path = ImageUtil.createThumbnailImage(ApplicationDelegate.getTempFolder(), path);
                    if (view != null) {
                        view.copyCurrentScreenTo(path, thumb_path);
                    }
                }
            } else {
                if (view != null) {
                    view.copyCurrentPageTo(current);
                }
            }
        }
    }

    /**
     * Acts only when action_module is 1 and the entity is a BinderPageVO; Bundle.getInt returns 0
     * for a missing key, so such events are ignored. A stub BinderPage carrying just the item and
     * object ids is copied into the target binder and folder.
     */
    private void handleSnapPageEvent(final ActionEvent event) {
        Bundle args = event.getArguments();
        if (args != null) {
            int module = args.getInt("action_module");
            if (module == 1) {
                BinderObject binderObject = null;
                if (sessionProvider != null) {
                    binderObject = sessionProvider.getBinderObject();
                }
                // The meeting's binder object is the copy source, so nothing happens without one.
                if (binderObject == null) {
                    return;
                }

                Object entity = Parcels.unwrap(args.getParcelable("entity"));
                if (entity instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) entity).getItemId());
                    page.setObjectId(((BinderPageVO) entity).getObjectId());

                    BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels
                            .unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    BinderFolder folder = null;
                    if (binderFolderVO != null) {
                        folder = binderFolderVO.toBinderFolder();
                    }
                    if (view != null) {
                        view.showProgress();
                    }
                    UserBinder binder = (UserBinder) event.getSource();
                    BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
                    binderFileFolderInteractor.init(binderObject, null);
                    // One page is copied; success and failure both hide progress after reporting
                    // to the view.
                    binderFileFolderInteractor.copyPages(Arrays.asList(page), binder, folder, true, false,
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    if (view != null) {
                                        view.onSnapSuccess();
                                        view.hideProgress();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    if (view != null) {
                                        view.onSnapFailed(errorCode, message);
                                        view.hideProgress();
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Same flow as handleSnapPageEvent, but for a BinderFileVO entity, building a stub BinderFile
     * and calling copyFiles instead of copyPages.
     */
    private void handleSnapFileEvent(final ActionEvent event) {
        Bundle args = event.getArguments();
        if (args != null) {
            int module = args.getInt("action_module");
            if (module == 1) {
                BinderObject binderObject = null;
                if (sessionProvider != null) {
                    binderObject = sessionProvider.getBinderObject();
                }

                if (binderObject == null) {
                    return;
                }

                Object entity = Parcels.unwrap(args.getParcelable("entity"));
                if (entity instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) entity).getItemId());
                    file.setObjectId(((BinderFileVO) entity).getObjectId());

                    BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels
                            .unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    BinderFolder folder = null;
                    if (binderFolderVO != null) {
                        folder = binderFolderVO.toBinderFolder();
                    }
                    if (view != null) {
                        view.showProgress();
                    }
                    UserBinder binder = (UserBinder) event.getSource();
                    BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
                    binderFileFolderInteractor.init(binderObject, null);
                    binderFileFolderInteractor.copyFiles(Arrays.asList(file), binder, folder,
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    if (view != null) {
                                        view.onSnapSuccess();
                                        view.hideProgress();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    if (view != null) {
                                        view.onSnapFailed(errorCode, message);
                                        view.hideProgress();
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Imports a screenshot as an image file into the target binder when action_module is 1,
     * reading the image and thumbnail paths from the screen_bmp_path and screen_bmp_thumb_path
     * arguments.
     */
    private void handleSnapScreenEvent(final ActionEvent event) {
        Bundle args = event.getArguments();
        if (args != null) {
            int module = args.getInt("action_module");
            if (module == 1) {
                UserBinder userBinder = (UserBinder)event.getSource();
                // Unlike the page and file snaps, the target is a fresh BinderObject holding only
                // the destination binder's id, because the new file is created there rather than
                // copied from the meeting.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(userBinder.getBinderId());
                String path = event.getArguments().getString("screen_bmp_path");
                String thumbnailPath = event.getArguments().getString("screen_bmp_thumb_path");
                BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels
                        .unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder folder = null;
                if (binderFolderVO != null) {
                    folder = binderFolderVO.toBinderFolder();
                }
                if (view != null) {
                    view.showProgress();
                }
                // The image's width and height come from the file at path and are passed as
                // size.first and size.second.
                Pair<Integer, Integer> size = ImageUtil.getImageSize(path);

                // This local interactor is bound to the destination binder and hides the field of
                // the same name, which stays bound to the meeting's binder.
                FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
                fileImportInteractor.init(binderObject);
                fileImportInteractor.createImageFile(folder, path, null,
                        size.first, size.second, thumbnailPath, path, new Interactor.Callback<BinderFile>() {
                            @Override
                            public void onCompleted(final BinderFile binderFile) {
                                if (view != null) {
                                    view.onSnapSuccess();
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void onError(final int errorCode, final String message) {
                                logger.error("onError(), errorCode={}, message={}", errorCode, message);
                                if (view != null) {
                                    view.onSnapFailed(errorCode, message);
                                    view.hideProgress();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public UserBinder getUserBinder() {
        // Null when there is no session provider or it has no live session interactor.
        LiveSessionInteractor interactor = null;
        UserBinder current = null;
        if (sessionProvider != null) {
            interactor = sessionProvider.getLiveSessionInteractor();
            if (interactor != null) {
                current = interactor.getUserBinder();
            }
        }
        return current;
    }

    @Override
    public boolean isInAudio() {
        if (sessionProvider != null) {
            Participant currentRoster = sessionProvider.getMyRoster();
            // Counts as in audio when my roster is on either the VoIP or the telephone channel; a
            // missing roster means not in audio.
            return currentRoster != null && (currentRoster.isInVoipChannel() || currentRoster.isInTelephonyChannel());
        }
        return false;
    }

    @Override
    public boolean isSessionInfoReady() {
        // Readiness is judged only by whether the audio conference is ready; false without a
        // session.
        return sessionProvider == null ? false : sessionProvider.isAudioConfReady();
    }

    @Override
    public boolean handleMoreBtnClick(Context context, BinderFolder folder) {
        // Returns true only when a more-button listener exists and a session is present; otherwise
        // the caller handles the click.
        boolean isHandled = false;
        // Interface for third party developer to handle the resource upload itself
        View.OnClickListener listener = MXUICustomizer.getMoreButtonClickListener();
        if (listener != null && sessionProvider != null) {
            // The binder object and folder are registered with the customizer before the listener
            // runs, so the listener can use them for its upload.
            MXUICustomizer.setResourceUploader(sessionProvider.getBinderObject(), folder);
            // A throwaway View built from the given context is passed as the click source, since
            // there is no real button to pass.
            View view = new View(context);
            listener.onClick(view);
            isHandled = true;
        }
        return isHandled;
    }
}
