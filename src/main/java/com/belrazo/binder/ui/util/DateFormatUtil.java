/*
 * Turns timestamps into display strings through Android's DateUtils and DateFormat, using the
 * application context from ApplicationDelegate when no context is passed in. Timestamps from today
 * show only a time, and older ones show a numeric, abbreviated date with the year. Headers show a
 * date without the year, and a separate helper builds the current local date and time with
 * seconds.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {

    /**
     * format date
     *
     * @param date Date
     * @return String
     */
    public static String format(long date) {
        String dateString;
        // Choosing by isToday means a timestamp from late yesterday shows as a date, while one
        // from early this morning shows only its time.
        if (DateUtils.isToday(date)) {
            // The 12- or 24-hour flag comes from AndroidUtils.getSystemHourFormat and is OR-ed
            // with the time and numeric-date flags.
            dateString = DateUtils.formatDateTime(ApplicationDelegate
                            .getInstance().getApplication(), date,
                    AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance()
                            .getApplication())
                            | DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_NUMERIC_DATE
            );
        } else {
            dateString = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date,
                    DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_SHOW_YEAR |
                            DateUtils.FORMAT_NUMERIC_DATE |
                            DateUtils.FORMAT_ABBREV_ALL);
        }

        return dateString;
    }

    public static String formatDateHeader(Date date) {
        String dateString = "";
        // A null date yields an empty string rather than throwing.
        if (date == null) {
            return dateString;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        dateString = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        return dateString;
    }

    public static String getLocalDateTimeString(Context context) {
        // Only the seconds come from this pattern; they are appended after whatever the locale's
        // time format prints, so the locale format decides what they follow.
        SimpleDateFormat sdfTime = new SimpleDateFormat(":ss");
        DateFormat dateDF = android.text.format.DateFormat
                .getMediumDateFormat(context);
        DateFormat timeDF = android.text.format.DateFormat
                .getTimeFormat(context);
        String strDateTime;
        Date date = new Date(System.currentTimeMillis());
        strDateTime = dateDF.format(date) + " " + timeDF.format(date)
                + sdfTime.format(date);
        return strDateTime;
    }

    private DateFormatUtil() {
    }

}
