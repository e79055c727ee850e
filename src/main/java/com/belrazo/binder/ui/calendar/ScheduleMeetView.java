package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * The schedule-a-meet screen: topic, times, agenda, auto-record and attendees.
 */
public interface ScheduleMeetView extends MvpView {
    /**
     * currentBoard may be null, and so may userFirstName when there is no current user.
     */
    void updateUI(UserBinder currentBoard, MeetInfo meetInfo, String userFirstName);

    void onClose();

    void notifyAttendeeItemsAdded(List<ContactInfo<?>> invitees);

    void notifyAttendeeItemsDeleted(List<ContactInfo<?>> invitees);

    /**
     * Called only when the meet info asks for it, and just before onClose.
     */
    void addToCalendar(UserBinder meet);
}
