/*
 * Presenter contract for the live meeting screen, bound to LiveMeetView through MvpPresenter with
 * Void as its second type argument. Query methods report session state: recording status, audio,
 * file and screen sharing, host role, the current user's roster entry and the binder. Command
 * methods act on the meeting: audio and camera, leaving, muting, recording, snapshots, and sharing
 * files, web notes, screens, locations, whiteboards and video clips. Several sharing calls take a
 * destination binder id.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.meetsdk.RecordingProvider;

public interface LiveMeetPresenter extends MvpPresenter<LiveMeetView, Void> {
    RecordingProvider.RecordingStatus getRecordingStatus();

    boolean isInAudio();

    boolean isFileShareStarted();

    boolean isScreenShareStarted();

    boolean isHost();

    boolean isSessionInfoReady();

    SessionRoster getMyself();

    UserBinder getUserBinder();

    boolean handleMoreBtnClick(Context context, final BinderFolder folder);

    void joinAudioConf(boolean isVideoOn);

    void leaveMeet();

    void muteMyself();

    void muteAll();

    void unmuteMyself();

    void turnoffCamera();

    void turnOnCamera(int currentCameraIndex);

    void checkVideoStatus();

    void startShareFile(String destBinderId);

    void startShareWebNote(String destBinderId, String url);

    void startScreenSharing();

    void stopSharing(boolean showInvite);

    void pauseRecording();

    void startRecording();

    void stopRecording();

    void startSnap(final EntityBase entity);

    void markChatMessagesAsRead();

    void openGeoLocation();

    void startShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String destBinderId);

    boolean hasFileToSave();

    void startShareExistFiles();

    void startWhiteBoard(String boardName);

    void startShareUrlFile(String path, String destBinderId);

    void startShareVideoFile(ImageProcessor.BelrazoClipInfo info);

}
