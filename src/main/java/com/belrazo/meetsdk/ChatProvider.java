package com.belrazo.meetsdk;

import java.util.List;

/**
 * Chat interface of a session.
 */
public interface ChatProvider {

    interface OnChatEventListener {
        void onMessagesCreated(ChatProvider provider, List<ChatMessage> messages);
    }

    void setOnChatEventListener(OnChatEventListener listener);

    /**
     * Sends msg; the answer arrives on the callback.
     */
    void sendChat(String msg, ApiCallback<Boolean> callback);

    List<ChatMessage> getMessages();
}
