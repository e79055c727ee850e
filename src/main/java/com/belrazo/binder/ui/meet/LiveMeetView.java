/*
 * Callbacks the meeting presenter uses to drive the screen. They cover setters for the meet id,
 * link and button states; notices for host, presenter and sharing changes; and paired success and
 * failure callbacks for leaving, snapshots, video sessions, host reclaim and invites. Each failure
 * callback carries an int code and a string error. Because the interface also extends
 * Chronometer.OnChronometerTickListener, implementers receive meeting timer ticks too.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.RecordingProvider;
import com.belrazo.meetsdk.ScreenShareProvider;

public interface LiveMeetView extends MvpView, Chronometer.OnChronometerTickListener {

    void setMeetId(String id);

    void setMeetLink(String link);

    void setLeaveButton(boolean isHost);

    void setSharingButton(boolean enabled);

    void setSharingButtonSelected(boolean selected);

    void setMyAudioStatus(SessionRoster myself);

    void setSpeakerButtonChecked(boolean checked);

    void setRecordingState(RecordingProvider.RecordingStatus status);

    void onHostChanged(boolean isHost);

    void onPresenterChanged(boolean isPresenter);

    void onMeetEnded();

    void onMeetLeft();

    void onMeetLeftFailed(int code, String error);

    void onFileShareStarted(FilePresentingProvider provider);

    void onFileShareEnded();

    void onScreenShareStarted(ScreenShareProvider provider);

    void onScreenShareEnded();

    void onCameraOpened();

    void onCameraClosed();

    void onSnapSuccess();

    void onSnapFailed(int code, String error);

    void onVideoSessionJoinSuccess();

    void onVideoSessionLeaveSuccess();

    void onVideoSessionJoinFailed(int code, String error);

    void onReclaimHostSuccess();

    void onReclaimHostFailed(int code, String error);

    void enableVoice(boolean voice);

    void openGeoLocation(UserBinder binder);

    void switchToPanel(int panelId);

    void switchToFloating();

    void onInviteDone();

    void onInviteFailed(int code, String error);

    /**
     * Checked exception declared by setChatBadge. Both constructors only pass through to
     * Exception.
     */
    class ChatWindowAlreadyShownException extends Exception {
        public ChatWindowAlreadyShownException() {
            super();
        }

        public ChatWindowAlreadyShownException(String detailMessage) {
            super(detailMessage);
        }
    }

    void setSpeakerButtonVisibility(int visibility);

    void onPickImage();

    /**
     * The only method in this interface that declares a checked exception, so callers of
     * setChatBadge must catch ChatWindowAlreadyShownException.
     */
    void setChatBadge(int badge) throws ChatWindowAlreadyShownException;

    void copyCurrentPageTo(EntityBase chat);

    void copyCurrentScreenTo(String destBinderId, String savePath);

    void onEditSignature();

    void showVoiceOptionDialog();

    void onCreateBubble(Object event);

    void onEditBubble(Object event);

    void onShowBubblePlayIndicator(boolean show, RectF bounds);

    void onShowAnnotContextMenu(RectF bounds, ShapeDrawStyle style, boolean autoFlip);

    void onHideAnnotSelectContextMenu();

    void onUndoRedoChanged(boolean canUndo, boolean canRedo);

    void toggleAutoScreenOff(boolean screenOn);

    void onSharingPageSwitched();

}
