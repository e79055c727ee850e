package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedules a meet (SCHEDULE_MEET), invites its attendees (MEET_INVITE), and takes the people
 * picked on the invite screen (event 105) as attendees.
 */
public class ScheduleMeetPresenterImpl extends MvpPresenterBase<ScheduleMeetView, Long> implements ScheduleMeetPresenter {
    private static final Logger logger = LoggerFactory.getLogger(ScheduleMeetPresenterImpl.class);
    private static final long HOUR = 60 * 60 * 1000;
    private long startTime;
    private UserMeetsInteractor interactor;

    @Override
    public void initialize(Long time) {
        startTime = time;
        interactor = new UserMeetsInteractorImpl();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(ScheduleMeetView view) {
        super.onViewCreate(view);
        MeetInfo info = new MeetInfo();
        // the meet starts on the next whole hour after the time picked (and after now)
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Math.max(startTime, System.currentTimeMillis()) + HOUR);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        startTime = start.getTimeInMillis();
        info.setStartDate(new Date(startTime));
        info.setEndDate(new Date(startTime + HOUR));
        UserObject me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        view.updateUI(null, info, me != null ? me.getFirstName() : null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getId() == ActionEvent.ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET && mView != null) {
            mView.notifyAttendeeItemsAdded((List<ContactInfo<?>>) event.getSource());
        }
    }

    @Override
    public void schedule(final MeetInfo meetInfo, final List<ContactInfo<?>> invitees, String originalBinderId) {
        showProgress();
        interactor.scheduleMeet(meetInfo.getTopic(), meetInfo.getStartDate().getTime(), meetInfo.getEndDate().getTime(),
                originalBinderId, meetInfo.getAgenda(), meetInfo.isAutoRecordingEnabled(), new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder meet) {
                        if (invitees != null && !invitees.isEmpty()) {
                            interactor.inviteToMeet(meet, null, toInviteesVO(invitees),
                                    getCallbackWithHideProgressOnly(Void.class, logger));
                        } else {
                            hideProgress();
                        }
                        if (mView != null) {
                            if (meetInfo.isAddToCalendarEnabled()) {
                                mView.addToCalendar(meet);
                            }
                            mView.onClose();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        hideProgress();
                        showError(message);
                    }
                });
    }

    private static InviteesVO toInviteesVO(List<ContactInfo<?>> invitees) {
        InviteesVO vo = new InviteesVO();
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        for (ContactInfo<?> c : invitees) {
            Object user = c.getUserObject();
            if (!TextUtils.isEmpty(c.getEmail())) {
                emails.add(c.getEmail());
            } else if (user instanceof UserObject) {
                userIds.add(((UserObject) user).getUserId());
            } else if (user instanceof UserTeam) {
                teamIds.add(((UserTeam) user).getTeamId());
            }
        }
        vo.setEmails(emails);
        vo.setUserIds(userIds);
        vo.setTeamIds(teamIds);
        return vo;
    }
}
