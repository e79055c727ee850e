/*
 * Writes debug, warning and error messages to Android's log under the tag "Logger", through one
 * shared instance that is created on first use.
 */
package com.belrazo.binder;

import android.util.Log;

/**
 * @Desc 统一的日志输出
 */
public class Logger {
    static Logger instance = null;

    public static Logger getInstance() {
        if (Logger.instance == null) {
            Logger.instance = new Logger();
        }
        return Logger.instance;
    }


    public void debug(String msg) {
        Log.d("Logger", msg);
    }

    public void warn(String msg) {
        Log.w("Logger", msg);
    }

    public void error(String msg) {
        Log.e("Logger", msg);
    }

    /**
     * Logs the message, then the exception's message as a second entry; String.valueOf prints
     * "null" when the exception has no message.
     */
    public void error(String msg, Exception e) {
        Log.e("Logger", msg);
        Log.e("Logger", String.valueOf(e.getMessage()));
    }

}
