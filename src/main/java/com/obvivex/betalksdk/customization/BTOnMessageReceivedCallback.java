package com.obvivex.betalksdk.customization;

/**
 * The Message is a copy built from the SDK message per callback.
 */
public interface BTOnMessageReceivedCallback {

     /**
     * Callback when receive a message from chat window.
     *
     * @param msg The received message.
     */
    void onMessageReceived(Message msg);
}
