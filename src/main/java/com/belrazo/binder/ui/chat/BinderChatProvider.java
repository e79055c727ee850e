/*
 * Declares what a chat screen asks of its binder: owner and write rights, whether a feed can be
 * annotated, and text for the binder description and feed content.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;

public interface BinderChatProvider {
    public boolean isOwner();
    public boolean canWrite();
    public boolean canAnnotate(BinderFeed feed);
    public String getBinderDescription(BinderFeed feed);
    public String getFeedContentText(BinderFeed feed);

}
