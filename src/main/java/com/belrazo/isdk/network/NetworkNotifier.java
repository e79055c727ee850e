/*
 * Holds the last known network type for the whole process in one static instance built on
 * java.util.Observable, starting at NONE. Writers such as the broadcast receiver call
 * setNetworkType on that instance. Registered observers receive the new type as the notify
 * argument, but only when the value actually changes.
 */
package com.belrazo.isdk.network;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.Log;

import java.util.Observable;

/**
 * Holds the current network type and notifies observers when it changes.
 */
public class NetworkNotifier extends Observable {
    private static final String TAG = "NetworkNotifier";

    private static final NetworkNotifier notifier = new NetworkNotifier();
    private MxBinderSdk.NetworkType mNetworkType = MxBinderSdk.NetworkType.NONE;

    private NetworkNotifier(){}

    public static NetworkNotifier getInstance() {
        return notifier;
    }

    public MxBinderSdk.NetworkType getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(MxBinderSdk.NetworkType type) {
        Log.d(TAG, "setNetworkType(), old type="+ mNetworkType +", new type="+ type);
        // A repeated type is logged but sends no notification. setChanged must run before
        // notifyObservers, or Observable delivers nothing.
        if (mNetworkType != type) {
            mNetworkType = type;
            setChanged();
            super.notifyObservers(type);
        }
    }

}
