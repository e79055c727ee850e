package com.belrazo.binder.ui.vo;

import java.util.Date;

/**
 * A day of the calendar strip, and whether a meet is held on it.
 */
public class CalendarListItem {
    /**
     * Fixed at construction. getDate hands out this same Date object.
     */
    private final Date date;
    private final boolean meetExist;

    public CalendarListItem(Date date, boolean meetExist) {
        this.date = date;
        this.meetExist = meetExist;
    }

    public Date getDate() {
        return date;
    }

    public boolean isMeetExist() {
        return meetExist;
    }
}
