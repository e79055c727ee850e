/*
 * Callback that receives tag and text for the debug, warning and error messages sent through Log.
 */
package com.belrazo.util.log;

public interface OnLogEventListener
{
    void onDebug(String tag, String log);
    void onWarn(String tag, String log);
    void onError(String tag, String log);
}
