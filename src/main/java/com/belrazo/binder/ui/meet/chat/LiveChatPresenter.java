package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the meet's live chat; all data comes from the session's chat provider.
 */
public interface LiveChatPresenter extends MvpPresenter<LiveChatView, Void> {
    /**
     * Posts msgText as a new message in the meet's live chat.
     */
    void sendMessage(String msgText);
}
