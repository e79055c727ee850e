package com.belrazo.util;

/**
 * Receives the log lines that are meant for the server's log.
 */
public interface OnServerLogListener {
    /**
     * Called once per log line, with its level and text.
     */
    void onOutputServerLog(int level, String log);
}
