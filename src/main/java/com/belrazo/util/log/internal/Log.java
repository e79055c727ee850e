/*
 * Static logging gate that sends each message to a single process-wide listener, each level method
 * calling the matching listener method, and drops messages while none is set. A separate level,
 * WARN by default, is stored for callers to read; d, w and e send messages whether or not they
 * match it.
 */
package com.belrazo.util.log.internal;

import com.belrazo.util.log.OnLogEventListener;

public class Log
{
    public enum LogLevel
    {
        NONE,
        ERROR,
        WARN,
        DEBUG
    }

    private static OnLogEventListener mListener;
    /**
     * Stays WARN until setLogLevel changes it.
     */
    private static LogLevel mLogLevel = LogLevel.WARN;

    public static void setOnLogEventListener(OnLogEventListener listener)
    {
        mListener = listener;
    }

    /**
     * True once a non-null listener is set, meaning d, w and e will deliver messages.
     */
    public static boolean isLogListenerSet()
    {
        return (mListener != null);
    }

    public static void d(String tag, String log)
    {
        if (mListener != null)
        {
            mListener.onDebug(tag, log);
        }
    }

    public static void w(String tag, String log)
    {
        if (mListener != null)
        {
            mListener.onWarn(tag, log);
        }
    }

    public static void e(String tag, String log)
    {
        if (mListener != null)
        {
            mListener.onError(tag, log);
        }
    }

    public static void setLogLevel(LogLevel level)
    {
        mLogLevel = level;
    }

    public static LogLevel getLogLevel()
    {
        return mLogLevel;
    }
}
