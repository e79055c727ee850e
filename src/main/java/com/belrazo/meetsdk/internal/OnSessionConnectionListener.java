package com.belrazo.meetsdk.internal;

/**
 * Connection-state callbacks, delivered as a disconnect and reconnect pair.
 */
public interface OnSessionConnectionListener {
    /**
     * Notify when session is disconnected.
     */
    void onSessionDisconnected();

    /**
     * Notify when session is reconnected.
     */
    void onSessionReconnected();
}
