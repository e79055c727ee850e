package com.obvivex.betalksdk;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.notification.MXPushBaseIntentService;

/**
 * Push notification service; incoming messages are ignored.
 */
public class BTPushIntentService extends MXPushBaseIntentService {
    /**
     * super is not called, so nothing is done with incoming messages here.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {

    }
}
