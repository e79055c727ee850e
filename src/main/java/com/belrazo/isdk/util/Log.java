package com.belrazo.isdk.util;

/**
 * The SDK's log: hands each line on to the logger that the app sets, or to android.util.Log.
 */
public class Log {
    /**
     * Static, so one logger serves the whole process; null sends every line to android.util.Log.
     */
    private static ILogger sLogger;
    /** set while the logger runs on this thread: a logger that logs here again writes to android.util.Log */
    private static final ThreadLocal<Boolean> sInLogger = new ThreadLocal<>();

    public static void setLogger(ILogger logger) {
        sLogger = logger;
    }

    public static void d(String tag, String msg) {
        // The guard covers only this thread, so other threads can still reach the logger at the
        // same time.
        if (sLogger != null && sInLogger.get() == null) {
            sInLogger.set(Boolean.TRUE);
            try {
                sLogger.d(tag, msg);
            } finally {
                // Cleared in finally, so a logger that throws does not leave this thread stuck on
                // android.util.Log.
                sInLogger.remove();
            }
        } else {
            // String.valueOf turns a null message into the text "null".
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sLogger != null && sInLogger.get() == null) {
            sInLogger.set(Boolean.TRUE);
            try {
                sLogger.w(tag, msg);
            } finally {
                sInLogger.remove();
            }
        } else {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sLogger != null && sInLogger.get() == null) {
            sInLogger.set(Boolean.TRUE);
            try {
                sLogger.e(tag, msg);
            } finally {
                sInLogger.remove();
            }
        } else {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
