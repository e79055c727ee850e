/*
 * Receives a notification, with the affected session, when a group chat session is created,
 * deleted or updated.
 */
package com.obvivex.betalksdk;

public interface BTGroupChatSessionCallback {

    void onGroupChatSessionCreated(BTGroupChatSession chatSession);

    void onGroupChatSessionDeleted(BTGroupChatSession chatSession);

    void onGroupChatSessionUpdated(BTGroupChatSession chatSession);

}
