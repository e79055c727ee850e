package com.belrazo.binder.sdk;

/**
 * Told when the user joins or leaves the meet's voice.
 */
public interface OnVoipStatusChangeListener {

    void onVoipJoined();

    /**
     * Counterpart of onVoipJoined; neither call carries a meet id.
     */
    void onVoipLeft();
}
