package com.belrazo.mxvideo;

/**
 * Receives the AV engine's notifications, relayed by MXAVProvider.
 */
public interface IAVProviderSink {
    void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus status, boolean broadcast);

    void onAVStatusErrorNotification(int code, int codeType);

    void onAVVideoBroadcasted(boolean broadcasted, String rosterID);

    void onAVVideoBlockedStatus(boolean isBlocked, String rosterID);

    /**
     * Each notification names the roster it concerns by rosterID, the same id requestVideo takes.
     */
    void onAVVideoSizeChanged(int width, int height, String rosterID);

    void onAVVideoActiveSpeakerChanged(String rosterID);

    void onAVVideoSpotlightChanged(String rosterID);

    /**
     * Reports only the local participant's video.
     */
    void onAVVideoSelfVideoEnabled(boolean enabled);
}
