/*
 * Adds, on top of ScheduleMeetView, the screen callbacks that MeetInfoPresenterImpl drives:
 * progress with a message, recording playback, share and copy results, delete confirmation or
 * in-progress notice, auto-recording state, the attendee list and navigation into a started meet.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface MeetInfoView extends ScheduleMeetView {
    void showProgressWithMsg();

    void playRecord();

    void showDeleteMeetAlertDialog();

    void showMeetInProgressToast();

    void updateAutoRecordingState(boolean enabled);

    void updateEvent(MeetInfo updatedMeetInfo, boolean needUpdateCalendar);

    void navigateToMeet(String id);

    void onPublicViewUrlSuccess(String url);

    void onPublicViewUrlFailed();

    void showAttendeeList(List<BinderMember> memberList);

    void onCopyBoardResourceSuccess();

    void onCopyBoardResourceFailed(int errCode, String errorMsg);
}
