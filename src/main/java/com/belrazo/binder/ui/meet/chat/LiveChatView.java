package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ChatMessage;

import java.util.List;

/**
 * View side of the meet's live chat, driven by LiveChatPresenter.
 */
public interface LiveChatView extends MvpView {
    /**
     * Replaces the whole list; the notify calls below then report changes made to it.
     */
    void setListItems(List<ChatMessage> messages);

    void notifyItemsAdded(List<ChatMessage> items);

    void notifyItemUpdated(List<ChatMessage> items);

    void notifyItemRemoved(List<ChatMessage> items);
}
