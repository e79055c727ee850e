package org.webrtc.moxtra;

import android.content.Context;

/**
 * Stand-in for the webrtc audio engine (the engine is not rebuilt): no sound is sent or played.
 * Joining reports joining then joined to the callback (an error without a server address);
 * leaving on request reports nothing back; mute is a flag; the SSRC is a number drawn once per
 * instance.
 */
public class MXRTCMediaModel {

    public static class MXRTCExcpetion extends Exception {
        public MXRTCExcpetion(String message) {
            super(message);
        }
    }

    private static MXRTCMediaModel inst;
    private static long nextSsrc = 1000;

    private MXRTCMediaModelCallback callback;
    private boolean muted;
    private boolean joined;
    private final long ssrc;

    private MXRTCMediaModel() {
        synchronized (MXRTCMediaModel.class) {
            ssrc = nextSsrc++;
        }
    }

    public static synchronized boolean createInst(Context context) throws MXRTCExcpetion {
        if (context == null) {
            throw new MXRTCExcpetion("no context");
        }
        if (inst == null) {
            inst = new MXRTCMediaModel();
        }
        return true;
    }

    public static synchronized MXRTCMediaModel getInst() {
        return inst;
    }

    public void setCallback(MXRTCMediaModelCallback callback) {
        this.callback = callback;
    }

    public void joinAudioConference(MXAudioConfConfig config, MXNetworkProxyInfo proxy, String appName) {
        MXRTCMediaModelCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (config == null || config.serverAddr == null || config.serverAddr.isEmpty()) {
            cb.onACStreamStatusError(1, 0);
            return;
        }
        cb.onACStreamStatusJoining();
        joined = true;
        cb.onACStreamStatusJoined();
    }

    public void leaveAudioConference() {
        joined = false;
        muted = false;
        synchronized (MXRTCMediaModel.class) {
            if (inst == this) {
                inst = null;
            }
        }
    }

    public void muteAudio() {
        muted = true;
    }

    public void unmuteAudio() {
        muted = false;
    }

    public boolean isMuted() {
        return muted;
    }

    public long getSSRC() {
        return ssrc;
    }
}
