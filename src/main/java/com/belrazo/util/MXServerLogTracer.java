/*
 * Relays server log lines to one optional listener: d, w and e each pass the text through
 * onOutputServerLog and drop it when no listener is set.
 */
package com.belrazo.util;

public class MXServerLogTracer {

    /**
     * Replaced by each setOnServerLogListener call; setting null turns forwarding off.
     */
    private OnServerLogListener mOnServerLogListener;

    public void setOnServerLogListener(OnServerLogListener listener) {
        mOnServerLogListener = listener;
    }

    public void d(String log) {
        if (mOnServerLogListener != null) {
            mOnServerLogListener.onOutputServerLog(0, log);
        }
    }

    public void w(String log) {
        if (mOnServerLogListener != null) {
            mOnServerLogListener.onOutputServerLog(0, log);
        }
    }

    public void e(String log) {
        if (mOnServerLogListener != null) {
            mOnServerLogListener.onOutputServerLog(0, log);
        }
    }

}
