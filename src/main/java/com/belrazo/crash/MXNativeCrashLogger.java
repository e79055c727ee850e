/*
 * Loads the "mxcrash" native library at most once, then keeps one instance whose constructor
 * passes the log directory to native crash logging.
 */
package com.belrazo.crash;

import android.content.Context;
import android.util.Log;

public class MXNativeCrashLogger {
    private static final String tag = MXNativeCrashLogger.class.getSimpleName();
    private String logDir;
    private static MXNativeCrashLogger instance;
    private static boolean libraryLoaded = false;

    public static void loadSharedLibrary() {
        if (!libraryLoaded) {
            Log.w(tag, "System.loadLibrary");
            System.loadLibrary("mxcrash");
            libraryLoaded = true;
        }
    }

    /**
     * The first call fixes logDir, and later calls reuse that instance. The result is true unless
     * loading or construction throws.
     */
    public static boolean getInstance(Context ctx, String logDir) {
        loadSharedLibrary();
        if (instance == null) {
            instance = new MXNativeCrashLogger(ctx, logDir);
        }
        return (instance != null);
    }

    private MXNativeCrashLogger(Context ctx, String logDir) {
        Log.d(tag, "logDir=" + logDir);

        this.logDir = logDir;
        // The int returned by the native init is discarded.
        NInitCrashLog(logDir);
    }

    private native int NInitCrashLog(String logDir);
}
