package com.belrazo.isdk.util;

/**
 * Output of the SDK's log; set with {@link Log#setLogger(ILogger)}.
 */
public interface ILogger {
    /**
     * The message is passed on as given and may be null.
     */
    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
