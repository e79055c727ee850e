/*
 * Lists the calls that MeetFloatingPresenterImpl uses to push meeting state into the floating
 * overlay, which MeetFloatViewImpl implements as views in its window.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.RecordingProvider;

public interface MeetFloatingView extends MvpView {

    void setChatBadge(int count);

    void showSharingPage(BinderPage page);

    void showAudioStatus(SessionRoster roster);

    void showFrameBorder(boolean withBorder);

    void setRecordingState(RecordingProvider.RecordingStatus state);

    void showPeerAvatar(SessionRoster roster);

    void showMeetId(String sessionId);

    void showSharingMessage(int resourceId);

    void onMeetEnd();
}
