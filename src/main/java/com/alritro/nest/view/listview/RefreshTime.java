package com.alritro.nest.view.listview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上次刷新时间, kept per list (key) in the app's preferences.
 */
public class RefreshTime {

    private static final String PREFS = "refresh_time";

    public static String getRefreshTime(String key, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Values are stored under "refresh_time" plus the key. The result is "" until a time is
        // set for that key.
        return preferences.getString("refresh_time" + key, "");
    }

    public static void setRefreshTime(String key, Context context, String time) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // apply writes to disk in the background. A read right after it already returns the new
        // value.
        preferences.edit().putString("refresh_time" + key, time).apply();
    }
}
