package com.belrazo.binder.sdk;

/**
 * Called when the meet page leaves the floating window.
 */
public interface OnLeaveMeetFloatViewListener {

    /**
     * Meet页面离开悬浮窗
     */
    void onLeaveMeetFloatView();
}
