package com.belrazo.binder.sdk;

/**
 * Each incoming chat message arrives as one immutable MXMessage.
 */
public interface OnMessageReceivedCallback {

    void onMessageReceived(MXMessage msg);
}
