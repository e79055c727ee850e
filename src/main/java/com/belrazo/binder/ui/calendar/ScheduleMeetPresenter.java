package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * Schedules a meet from the time it is initialized with (ms).
 */
public interface ScheduleMeetPresenter extends MvpPresenter<ScheduleMeetView, Long> {
    /**
     * Invitees may be null or empty, and then no one is invited.
     */
    void schedule(MeetInfo meetInfo, List<ContactInfo<?>> invitees, String originalBinderId);
}
