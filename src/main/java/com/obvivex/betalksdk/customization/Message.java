/*
 * Mutable holder for one chat message. Six string fields are set together by the constructor, each
 * has a getter and a setter, and toString joins them into labelled pairs.
 */
package com.obvivex.betalksdk.customization;

public class Message {

    private String messageId;
    private String messageBody;
    private String binderId;
    private String sessionKey;
    private String senderId;
    private String senderUniqueId;

    /**
     * No argument is checked, so any field may be null, and the setters may later replace any of
     * them.
     */
    public Message(String messageId, String messageBody, String binderId, String sessionKey, String senderId, String senderUniqueId) {
        this.messageId = messageId;
        this.messageBody = messageBody;
        this.binderId = binderId;
        this.sessionKey = sessionKey;
        this.senderId = senderId;
        this.senderUniqueId = senderUniqueId;
    }

    public String getSenderUniqueId() {
        return senderUniqueId;
    }

    public void setSenderUniqueId(String senderUniqueId) {
        this.senderUniqueId = senderUniqueId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getBinderId() {
        return binderId;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    @Override
    public String toString() {
        // Fields are joined in a fixed order with '/' between them and no trailing slash, and a
        // null field prints as the text null, for example
        // MessageId:m1/MessageBody:hi/binderId:null/sessionKey:null/senderId:s1/senderUniqueId:u1.
        StringBuilder sb = new StringBuilder();
        sb.append("MessageId:").append(messageId).append("/")
                .append("MessageBody:").append(messageBody).append("/")
                .append("binderId:").append(binderId).append("/")
                .append("sessionKey:").append(sessionKey).append("/")
                .append("senderId:").append(senderId).append("/")
                .append("senderUniqueId:").append(senderUniqueId);
        return sb.toString();
    }
}
