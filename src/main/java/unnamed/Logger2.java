package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Push SDK log: each line goes to the Android log under its tag.
 */
public final class Logger2 {
    /**
     * Empty until init is called, so exception lines before that have an empty message.
     */
    private static String packageName = "";

    private Logger2() {
    }

    public static void init(Context context) {
        if (context != null) {
            packageName = context.getPackageName();
        }
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The context is ignored, and the output is the same as the tag-only overload.
     */
    public static void debug(String tag, Context context, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, Context context, String msg) {
        Log.i(tag, msg);
    }

    public static void info(Exception e) {
        // Exceptions log under tag Hpns with the package name as the message.
        Log.i("Hpns", packageName, e);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Context context, String msg) {
        Log.e(tag, msg);
    }

    public static void error(Exception e) {
        Log.e("Hpns", packageName, e);
    }

    /**
     * Same output as info(tag, msg).
     */
    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Same output as error(Exception).
     */
    public static void logException(Exception e) {
        Log.e("Hpns", packageName, e);
    }
}
