package com.alritro.park.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in for the phone's delivery of a broadcast to a receiver that the app registered, for
 * the start and every test: on a phone the receiver's onReceive gets the Context that registered it
 * (an activity's registerReceiver hands it that activity: its ContextImpl's outer context), while
 * Robolectric hands it the sender's ContextImpl. A receiver that no context registered (the
 * manifest's) gets what Robolectric gives.
 */
@Implements(BroadcastReceiver.class)
public class PhoneReceiver extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver receiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        ShadowApplication app = Shadow.extract(RuntimeEnvironment.getApplication());
        for (ShadowApplication.Wrapper registered : app.getRegisteredReceivers()) {
            // Matched by identity with the receiver being delivered to. A registration without a
            // context is passed over, so that receiver keeps what Robolectric gave.
            if (registered.broadcastReceiver == receiver && registered.context != null) {
                context = registered.context;
                // An activity registers through its ContextImpl. The outer context of that
                // ContextImpl is the activity, which is what a phone hands to onReceive.
                if (context.getClass().getName().equals("android.app.ContextImpl")) {
                    context = ReflectionHelpers.callInstanceMethod(context, "getOuterContext");
                }
                // Only the first registration of this receiver counts.
                break;
            }
        }
        super.onReceive(context, intent, abort);
    }
}
