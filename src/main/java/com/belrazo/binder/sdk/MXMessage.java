package com.belrazo.binder.sdk;

/**
 * A chat message handed to {@link OnMessageReceivedCallback}.
 */
public class MXMessage {
    private final String messageId;
    private final String messageBody;
    private final String binderId;
    private final String sessionKey;
    private final String senderId;
    /**
     * Kept apart from senderId; both are returned exactly as given.
     */
    private final String senderUniqueId;

    /**
     * All six values are fixed here and never change. Swapping two of the same-typed String
     * arguments still compiles but mixes up the fields.
     */
    public MXMessage(String messageId, String messageBody, String binderId, String sessionKey, String senderId, String senderUniqueId) {
        this.messageId = messageId;
        this.messageBody = messageBody;
        this.binderId = binderId;
        this.sessionKey = sessionKey;
        this.senderId = senderId;
        this.senderUniqueId = senderUniqueId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getBinderId() {
        return binderId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderUniqueId() {
        return senderUniqueId;
    }
}
