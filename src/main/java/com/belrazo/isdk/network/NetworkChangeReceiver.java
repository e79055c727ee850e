/*
 * Turns each connectivity broadcast into a network type and pushes it into the shared
 * NetworkNotifier instance. That instance tells its observers only when the type differs from the
 * last one stored.
 */
package com.belrazo.isdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.NetUtil;

/**
 * Tracks the device network connectivity status and passes it to {@link NetworkNotifier}.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are never read; the current connection state is queried fresh from
        // the context on each broadcast.
        switch(NetUtil.isConnected(context)){
            case NET_WIFI:
                NetworkNotifier.getInstance().setNetworkType(MxBinderSdk.NetworkType.WIFI);
                break;
            case NET_NO:
                NetworkNotifier.getInstance().setNetworkType(MxBinderSdk.NetworkType.NONE);
                break;
            // Every NetUtil.isConnected result other than NET_WIFI and NET_NO falls through to
            // WAN.
            default:
                NetworkNotifier.getInstance().setNetworkType(MxBinderSdk.NetworkType.WAN);
                break;
        }
    }
}
