package com.belrazo.binder.ui.hardware;

/**
 * Told by AudioRouteUtil when the headset is unplugged (sound may come out of the speaker) or
 * plugged in.
 */
public interface AudioRouteCallback {
    /**
     * Called when the headset is unplugged and sound may come out of the speaker.
     */
    void onNoise();

    void onQuiet();
}
