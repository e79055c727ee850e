/*
 * A parameterless client hook that BTChatCustomizer forwards from the SDK's matching leave-float
 * listener.
 */
package com.obvivex.betalksdk.customization;

public interface BTOnLeaveMeetFloatViewListener {

    /**
     * Meet页面离开悬浮窗
     */
    void onLeaveMeetFloatView();
}
