package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.vo.CalendarListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The strip of days over the meet list: it shows the days it is given (today and days with meets
 * stand out) in the MXTwoWayView with id calendar_view, and reports the day the user picks.
 */
public class MXCalendar {

    public interface IMXAgendaEvent {
        void onDateSelect(Date date);
    }

    private static final int DAYS_ON_SCREEN = 7;

    public int selectColor;
    public int normalColor;
    public int outBoundColor;

    private final Context context;
    private final IMXAgendaEvent listener;
    private MXTwoWayView daysView;
    private MXCalendarAdapter adapter;
    private ArrayList<CalendarListItem> listDays = new ArrayList<CalendarListItem>();

    public MXCalendar(Context context, IMXAgendaEvent listener) {
        this.context = context;
        this.listener = listener;
        selectColor = context.getResources().getColor(R.color.mxBlue);
        normalColor = context.getResources().getColor(R.color.mxCommon2);
        outBoundColor = context.getResources().getColor(R.color.mxCommon5);
    }

    public void initCalendarView(View root) {
        daysView = (MXTwoWayView) root.findViewById(R.id.calendar_view);
        if (daysView != null) {
            daysView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position past the end of the current listDays is ignored.
                    if (listener != null && position < listDays.size()) {
                        listener.onDateSelect(listDays.get(position).getDate());
                    }
                }
            });
        }
    }

    /**
     * Only stores the list; updateList shows it.
     */
    public void setListDays(ArrayList<CalendarListItem> listDays) {
        this.listDays = listDays;
    }

    /**
     * initCalendarView must run before the first call, since only then is the new adapter set on
     * the strip. Later calls only pass the list on.
     */
    public void updateList() {
        if (adapter == null) {
            adapter = new MXCalendarAdapter(this, context, listDays, DAYS_ON_SCREEN);
            if (daysView != null) {
                daysView.setAdapter(adapter);
            }
        } else {
            adapter.setListDays(listDays);
        }
    }

    public boolean isDayExistInAdapter(Date date) {
        return indexOf(date) >= 0;
    }

    /**
     * Index of the first day on the same calendar day as date, or -1.
     */
    private int indexOf(Date date) {
        for (int i = 0; i < listDays.size(); i++) {
            if (isDatesDaysEquals(listDays.get(i).getDate(), date)) {
                return i;
            }
        }
        return -1;
    }

    public void centerToDate(Date date) {
        int index = indexOf(date);
        if (index >= 0 && daysView != null) {
            daysView.setSelection(index);
        }
    }

    public Date getToday() {
        return new Date();
    }

    /**
     * True when both fall on the same year and day of year in the default time zone, whatever the
     * time; false if either is null.
     */
    public boolean isDatesDaysEquals(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * With no days, both ends of the calendar are now.
     */
    public Date getDateStartCalendar() {
        return listDays.isEmpty() ? getToday() : listDays.get(0).getDate();
    }

    public Date getDateEndCalendar() {
        return listDays.isEmpty() ? getToday() : listDays.get(listDays.size() - 1).getDate();
    }

    public int getWeekTextSize() {
        return 12;
    }

    public int getDayNumberTextSize() {
        return 20;
    }

    public int getMonthTextSize() {
        return 12;
    }
}
