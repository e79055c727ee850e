package com.ov.opendoor.meilin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 门禁模块的本地配置
 */
public class SharedPreUtils {
    private static final String NAME = "opendoor_config";

    /**
     * Every value lives in one private preferences file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        // A missing key reads as an empty string.
        return getString(key, "", context);
    }

    public static String getString(String key, String defValue, Context context) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        // apply writes to disk in the background, while the new value is visible in memory at
        // once.
        sp(context).edit().putString(key, value).apply();
    }

    /** the door's switches (cankaimen) are on until the settings turn them off */
    public static boolean getBoolean(String key, Context context) {
        return getBoolean(key, true, context);
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
