package com.belrazo.binder.sdk;

/**
 * Exactly one method is called per reported send result.
 */
public interface OnSendMessageCallback {
    void sendMessageSuccess();

    /**
     * Failure carries a code and message, while success carries no value.
     */
    void sendMessageFailed(int errorCode, String errorMsg);
}
