package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.EntityVO;

/**
 * Starts a 1:1 chat with one user.
 */
public interface StartChatPresenter extends MvpPresenter<StartChatView, EntityVO> {
    /**
     * Asks the view to open the private chat with the user given at initialize.
     */
    void startChat();
}
