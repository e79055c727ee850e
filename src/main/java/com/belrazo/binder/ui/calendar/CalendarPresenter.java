package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.Date;

/**
 * Presenter for CalendarFragment; it takes no initialization data (Void).
 */
public interface CalendarPresenter extends MvpPresenter<CalendarView, Void> {
    void startAdhocMeet();

    void acceptMeet(UserBinder meet);

    void startScheduledMeet(UserBinder meet);

    void joinMeet(UserBinder meet);

    void declineMeet(UserBinder meet, InviteesVO invitees);

    /**
     * Receives both the newly chosen date and the date selected before it.
     */
    void onDateSelect(Date date, Date currentDate);

    /**
     * Controls periodic work; the fragment starts it in onResume and stops it in onPause.
     */
    void startTimer();

    void stopTimer();
}
