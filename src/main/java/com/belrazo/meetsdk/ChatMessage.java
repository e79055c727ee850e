package com.belrazo.meetsdk;

/**
 * One chat message of a session.
 */
public interface ChatMessage {
    /**
     * The roster member who sent the message.
     */
    Participant getSender();

    String getMessage();
}
