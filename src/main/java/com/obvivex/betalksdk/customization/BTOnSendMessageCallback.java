/*
 * Client callback for message send results: either success, or failure with an error code and
 * message.
 */
package com.obvivex.betalksdk.customization;

public interface BTOnSendMessageCallback {
    void sendMessageSuccess();

    void sendMessageFailed(int errorCode, String errorMsg);
}
