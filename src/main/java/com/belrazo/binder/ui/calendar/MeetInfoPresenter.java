/*
 * Declares what the meet details screen can ask its presenter to do: edit, cancel or delete the
 * meet, play or share its recording, invite or remove attendees, and start it, with MeetInfoView
 * as the view and UserBinderVO as the initial data.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.List;

public interface MeetInfoPresenter extends MvpPresenter<MeetInfoView, UserBinderVO> {
    void updateMeetInfo(MeetInfo newMeetInfo);

    void deleteMeet();

    void clickCancelMeet();

    void playRecord();

    void shareRecordUrl();

    void inviteMembers(List<ContactInfo<?>> inviteeList);

    void removeMember(BinderMember member);

    void startScheduledMeet(UserBinder mMeet);
}
