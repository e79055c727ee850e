/*
 * Wraps android.util.Log so that every call is dropped unless the shared DebugMode flag is on.
 * When it is on, each message is prefixed with the calling class, source line and method. Each
 * level (i, e, d, v, w) has a plain form and a form taking an exception, which logs e.toString()
 * before the bracketed message. Only the e and w exception forms also log the exception's stack,
 * one line per frame.
 */
package com.tordara.analysis.util;

import android.util.Log;

public class NqskLog
{

    /**
     * Starts false, so nothing is logged until some code sets it to true; every method reads it
     * afresh on each call.
     */
    public static boolean DebugMode = false;

    public static void i(String tag, String string)
    {
        if (DebugMode)
        {
            // Frame 0 of a new Throwable is this method itself, so frame 1 is its direct caller. A
            // call routed through another wrapper method would report the wrapper instead.
            StackTraceElement ste = new Throwable().getStackTrace()[1];

            // For a call from NetworkHelper.Base64Gzip the prefix reads
            // "com.tordara.analysis.net.NetworkHelper::<line>::Base64Gzip::". The line number is
            // negative when the runtime has none.
            String prefix = new StringBuilder()
                    .append(ste.getClassName()).append("::")
                    .append(ste.getLineNumber()).append("::")
                    .append(ste.getMethodName()).append("::")
                    .toString();
            Log.i(tag, prefix + string);
        }
    }

    public static void i(String tag, String string, Exception e)
    {
        if (DebugMode)
        {
            StackTraceElement ste = new Throwable().getStackTrace()[1];

            String prefix = new StringBuilder()
                    .append(ste.getClassName()).append("::")
                    .append(ste.getLineNumber()).append("::")
                    .append(ste.getMethodName()).append("::")
                    .toString();
            // The format is the prefix, then the exception's toString, then the message in
            // brackets, e.g. "...::java.io.IOException: x:  [msg]". No stack frames follow at info
            // level.
            Log.i(tag, prefix + e.toString() + ":  [" + string + "]");
        }
    }

    public static void e(String tag, String string)
    {
        if (DebugMode)
        {
            StackTraceElement ste = new Throwable().getStackTrace()[1];

            String prefix = new StringBuilder()
                    .append(ste.getClassName()).append("::")
                    .append(ste.getLineNumber()).append("::")
                    .append(ste.getMethodName()).append("::")
                    .toString();
            Log.e(tag, prefix + string);
        }
    }

    /**
     * A null exception throws NullPointerException, but only while DebugMode is true.
     */
    public static void e(String tag, String string, Exception e)
    {
        if (DebugMode)
        {
            StackTraceElement ste = new Throwable().getStackTrace()[1];

            String prefix = new StringBuilder()
                    .append(ste.getClassName()).append("::")
                    .append(ste.getLineNumber()).append("::")
                    .append(ste.getMethodName()).append("::")
                    .toString();
            Log.e(tag, prefix + e.toString() + ":  [" + string + "]");
            // Only the exception's own frames are printed; causes and suppressed exceptions are
            // not.
            for (StackTraceElement estack : e.getStackTrace())
            {
                Log.e(tag, "        at\t " + estack.toString());
            }
        }
    }

    public static void d(String tag, String string)
    {
        if (DebugMode)
        {
            StackTraceElement ste = new Throwable().getStackTrace()[1];

            String prefix = new StringBuilder()
                    .append(ste.getClassName()).append("::")
                    .append(ste.getLineNumber()).append("::")
                    .append(ste.getMethodName()).append("::")
                    .toString();
            Log.d(tag, prefix + string);
        }
    }

    /**
     * Unlike e and w, the exception form of d logs no stack frames.
     */
    public static void d(String tag, String string, Exception e)
    {
        if (DebugMode)
        {
            StackTraceElement ste = new Throwable().getStackTrace()[1];

            String prefix = new StringBuilder()
                    .append(ste.getClassName()).append("::")
                    .append(ste.getLineNumber()).append("::")
                    .append(ste.getMethodName()).append("::")
                    .toString();
            Log.d(tag, prefix + e.toString() + ":  [" + string + "]");
        }

    }

    /**
     * Verbose level, with the same caller prefix and DebugMode gate as the others.
     */
    public static void v(String tag, String string)
    {
        if (DebugMode)
        {
            StackTraceElement ste = new Throwable().getStackTrace()[1];

            String prefix = new StringBuilder()
                    .append(ste.getClassName()).append("::")
                    .append(ste.getLineNumber()).append("::")
                    .append(ste.getMethodName()).append("::")
                    .toString();
            Log.v(tag, prefix + string);
        }
    }

    public static void v(String tag, String string, Exception e)
    {
        if (DebugMode)
        {
            StackTraceElement ste = new Throwable().getStackTrace()[1];

            String prefix = new StringBuilder()
                    .append(ste.getClassName()).append("::")
                    .append(ste.getLineNumber()).append("::")
                    .append(ste.getMethodName()).append("::")
                    .toString();
            Log.v(tag, prefix + e.toString() + ":  [" + string + "]");
        }
    }

    public static void w(String tag, String string)
    {
        if (DebugMode)
        {
            StackTraceElement ste = new Throwable().getStackTrace()[1];

            String prefix = new StringBuilder()
                    .append(ste.getClassName()).append("::")
                    .append(ste.getLineNumber()).append("::")
                    .append(ste.getMethodName()).append("::")
                    .toString();
            Log.w(tag, prefix + string);
        }
    }

    public static void w(String tag, String string, Exception e)
    {
        if (DebugMode)
        {
            StackTraceElement ste = new Throwable().getStackTrace()[1];

            String prefix = new StringBuilder()
                    .append(ste.getClassName()).append("::")
                    .append(ste.getLineNumber()).append("::")
                    .append(ste.getMethodName()).append("::")
                    .toString();
            Log.w(tag, prefix + e.toString() + ":  [" + string + "]");
            // Mirrors the error variant: one warning line per frame of e's own trace.
            for (StackTraceElement estack : e.getStackTrace())
            {
                Log.w(tag, "        at\t " + estack.toString());
            }
        }
    }
}
