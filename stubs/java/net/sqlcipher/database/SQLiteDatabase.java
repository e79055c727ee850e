package net.sqlcipher.database;

import android.content.Context;

/**
 * Stand-in for SQLCipher's SQLiteDatabase (its native library exists only for Android devices):
 * the app only loads the native libraries with it; here the databases are Android's own SQLite
 * (see the xUtils DbUtils stand-in), so there is nothing to load.
 */
public final class SQLiteDatabase {
    private SQLiteDatabase() {
    }

    /**
     * Loads nothing, unlike SQLCipher.
     */
    public static synchronized void loadLibs(Context context) {
    }
}
