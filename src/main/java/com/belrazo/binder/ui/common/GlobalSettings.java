package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Settings kept on the device across users and sessions, in one shared preferences file.
 */
public final class GlobalSettings {
    private static final String PREFS_NAME = "global_settings";

    private GlobalSettings() {
    }

    /**
     * Looked up on every call. The application context must be in place before first use.
     */
    private static SharedPreferences prefs() {
        return ApplicationDelegate.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A read must use the type that was written under the key. Otherwise SharedPreferences throws
     * ClassCastException.
     */
    public static String read(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static int read(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static boolean read(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void write(String key, String value) {
        // apply writes to disk in the background. A read right after it already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    public static void write(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void write(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void delete(String key) {
        prefs().edit().remove(key).apply();
    }
}
