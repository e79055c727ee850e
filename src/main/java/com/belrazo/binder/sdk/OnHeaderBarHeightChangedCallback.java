package com.belrazo.binder.sdk;

/**
 * This listener notifies the activity when the header bar height has changed. The client can listen this event to handle
 * custom UI.
 */
public interface OnHeaderBarHeightChangedCallback {

    /**
     * Notify activity when user's HeaderBar height has changed.
     * @param height Height of the header bar.
     * @param heightWithSystemStatusBar Height including the system status bar height.
     */
    public void onHeightChanged(int height, int heightWithSystemStatusBar);
}
