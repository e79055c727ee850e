/*
 * Forwards each push message that reaches this BTPushIntentService subclass to the shared ImUtils
 * instance so it can be shown as a notification.
 */
package com.alritro.park;

import android.content.Context;
import android.content.Intent;

import com.obvivex.betalksdk.BTPushIntentService;
import com.alritro.nest.message.im.ImUtils;

/**
 * 用于处理Moxtra通知
 * 
 */
public class MXPushIntentService extends BTPushIntentService{
    
    @Override
    protected void onMessage(Context context, Intent extrasIntent) {
        // The intent goes first and the context second, which is the reverse of the order in
        // onMessage's parameters.
        ImUtils.getInstance().sendBelrazoNotification(extrasIntent,context);
    }
    
}
