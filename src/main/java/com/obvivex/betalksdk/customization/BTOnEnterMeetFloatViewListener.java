/*
 * A parameterless client hook that BTChatCustomizer forwards from the SDK's matching enter-float
 * listener.
 */
package com.obvivex.betalksdk.customization;

public interface BTOnEnterMeetFloatViewListener {

    /**
     * Meet页面进入悬浮窗
     */
    void onEnterMeetFloatView();
}
