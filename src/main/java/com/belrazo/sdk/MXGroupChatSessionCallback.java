package com.belrazo.sdk;

/**
 * Told of each chat session of the user that is created, updated or deleted.
 */
public interface MXGroupChatSessionCallback {
    /**
     * One call per session, each carrying the session it is about.
     */
    void onGroupChatSessionCreated(MXGroupChatSession session);

    void onGroupChatSessionUpdated(MXGroupChatSession session);

    void onGroupChatSessionDeleted(MXGroupChatSession session);
}
