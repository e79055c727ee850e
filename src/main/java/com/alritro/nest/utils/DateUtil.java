package com.alritro.nest.utils;

import android.content.Context;

import com.alritro.park.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具: times are milliseconds since the epoch.
 */
public class DateUtil {

    public static boolean isSameDay(long time) {
        return daysBefore(time) == 0;
    }

    public static boolean isYesterday(long time) {
        return daysBefore(time) == 1;
    }

    public static boolean isSameYear(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Whole calendar days between the time's day and today. */
    private static int daysBefore(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        // In the same year this is the day-of-year difference, so a later day this year gives a
        // negative number.
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        }
        // Across a new year only yesterday is found (1 January minus a day is 31 December). Any
        // other day counts as far off and gives MAX_VALUE.
        today.add(Calendar.DAY_OF_YEAR, -1);
        boolean yesterday = then.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        return yesterday ? 1 : Integer.MAX_VALUE;
    }

    public static String dateToString(long time, String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** Today "HH:mm", yesterday the word, this year "MM-dd", else "yyyy-MM-dd". */
    public static String formatDate(long time) {
        // Yesterday falls through here to "MM-dd", or to the full date just after a new year.
        if (isSameDay(time)) {
            return dateToString(time, "HH:mm");
        } else if (isSameYear(time)) {
            return dateToString(time, "MM-dd");
        }
        return dateToString(time, "yyyy-MM-dd");
    }

    /** The time given as a string of milliseconds: today "HH:mm", yesterday the word, else the date. */
    public static String dateFormat(String millis, Context context) {
        // millis must be a decimal string; anything else throws NumberFormatException.
        long time = Long.parseLong(millis);
        if (isSameDay(time)) {
            return dateToString(time, "HH:mm");
        } else if (isYesterday(time)) {
            return context.getString(R.string.date_yesterday);
        } else if (isSameYear(time)) {
            return dateToString(time, "MM-dd");
        }
        return dateToString(time, "yyyy-MM-dd");
    }

    /** As dateFormat, with the time of day after the day. */
    public static String dateFormatWithTime(String millis, Context context) {
        long time = Long.parseLong(millis);
        if (isSameDay(time)) {
            return dateToString(time, "HH:mm");
        } else if (isYesterday(time)) {
            return context.getString(R.string.date_yesterday) + " " + dateToString(time, "HH:mm");
        }
        // Older times always carry the year here, even in the current year.
        return dateToString(time, "yyyy-MM-dd HH:mm");
    }
}
