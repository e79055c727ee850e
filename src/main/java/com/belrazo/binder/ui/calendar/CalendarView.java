package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.CalendarListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The calendar of meets: a strip of days and the meets of the selected day (maps keyed
 * "yyyy-MM-dd").
 */
public interface CalendarView extends OpenMeetCallback.View {
    void showScheduleError(int errorCode);

    /**
     * The map holds every meet by day key. date picks the day whose meets are listed.
     */
    void setMeetListData(Map<String, List<UserBinder>> meetsMap, Date date);

    void refreshMeetList(Map<String, List<UserBinder>> meetsMap);

    void notifyItemsAdded(List<UserBinder> items);

    void notifyItemsUpdated(List<UserBinder> items);

    void notifyItemsDeleted(List<UserBinder> items);

    /**
     * One item per day of the strip, each flagged when it has meets. date is the current position.
     */
    void setListItems(ArrayList<CalendarListItem> listDays, Date date);

    void onListScroll(Date date);

    Date getCurrentDate();

    void onDeclineMeetSuccess(InviteesVO invitees);
}
