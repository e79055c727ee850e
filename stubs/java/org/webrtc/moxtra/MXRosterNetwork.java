package org.webrtc.moxtra;

/**
 * Stand-in for the webrtc audio engine's per-roster network report (the engine is not rebuilt).
 */
public class MXRosterNetwork {
    public enum Quality {
        Good(0), Medium(1), Weak(2), Bad(3);

        private final int value;

        Quality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public long ssrc;
    public Quality quality = Quality.Good;
}
