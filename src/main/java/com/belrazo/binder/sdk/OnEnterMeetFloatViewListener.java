package com.belrazo.binder.sdk;

/**
 * Called when the meet page shrinks into a floating window.
 */
public interface OnEnterMeetFloatViewListener {

    /**
     * Meet页面进入悬浮窗
     */
    void onEnterMeetFloatView();
}
