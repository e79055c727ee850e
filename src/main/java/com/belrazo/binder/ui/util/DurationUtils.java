/*
 * Converts millisecond durations into whole hours, leftover minutes, or localized text built from
 * string resources. The ONE_* constants give the millisecond sizes used by every division, and
 * getHour, getMinute and format each compute from them independently.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.binder.R;

public class DurationUtils {
    public static final long MINUTES = 60;
    public static final long HOURS = 24;
    public static final long SECONDS = 60;
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;

    /**
     * Whole hours come from integer division; anything under one second returns 0, and 5,400,000
     * ms gives 1.
     */
    public static int getHour(long millis) {
        long hour = 0;
        if (millis >= ONE_SECOND) {
            hour = millis / ONE_HOUR;
        }
        return (int) hour;
    }

    /**
     * Returns the minutes left after removing whole hours: 3,725,000 ms drops 1 hour to leave
     * 125,000 ms, which gives 2.
     */
    public static int getMinute(long millis) {
        long min = 0;
        if (millis >= ONE_SECOND) {
            min = millis / ONE_HOUR;
            if (min > 0) {
                millis = millis - min * ONE_HOUR;
            }
            min = millis / ONE_MINUTE;
        }
        return (int) min;
    }

    /**
     * Format duration
     *
     * @param context Context
     * @param millis  milliseconds format
     * @return String format is : hr, mins, sec
     */
    public static String format(Context context, long millis) {
        StringBuffer res = new StringBuffer();
        String output = "";
        // Under a minute only seconds are shown, truncated: 45,900 ms formats as 45 seconds and
        // 500 ms as 0.
        if (millis < ONE_MINUTE) {
            if (millis > 1) {
                res.append(context.getString(R.string._sec, millis / ONE_SECOND));
            } else {
                res.append(context.getString(R.string._sec, millis / ONE_SECOND));
            }
            output = res.toString();

        } else if (millis < ONE_SECOND) {
            output = "";
        } else {
            // From one minute up, the text is hour then minute, and seconds are dropped; zero
            // hours still print with the singular hour string, so 150,000 ms gives 0 hours and 2
            // minutes.
            long hour = millis / ONE_HOUR;
            if (hour > 0) {
                millis = millis - hour * ONE_HOUR;
                if (hour > 1) {
                    res.append(context.getString(R.string._hrs, hour));
                } else {
                    res.append(context.getString(R.string._hr, hour));
                }
                res.append(' ');
            } else {
                res.append(context.getString(R.string._hr, 0));
                res.append(' ');
            }

            long min = millis / ONE_MINUTE;

            // Exactly one minute uses the singular string, more than one the plural, and zero uses
            // the singular string with 0.
            if (min > 0) {
                if (min > 1) {
                    res.append(context.getString(R.string._mins, min));
                } else {
                    res.append(context.getString(R.string._min, min));
                }
            } else {
                res.append(context.getString(R.string._min, 0));
            }
            output = res.toString();
        }
        return output;
    }

    private DurationUtils() {
    }
}
