package org.webrtc.moxtra;

/**
 * Stand-in for the webrtc audio engine's callback (the engine is not rebuilt).
 */
public interface MXRTCMediaModelCallback {
    void onACStreamActivedSpeakers(long[] speakers);

    void onACStreamStatusJoined();

    void onACStreamStatusJoining();

    void onACStreamStatusLeft();

    void onACStreamStatusError(int code, int codeType);

    void onACNetworkIndication(int connType, int latency, int loss);

    void onACDeviceVolumeLevel(long speaker, long micphone);

    void onACRostersNetwork(MXRosterNetwork[] rosterNetworks);
}
