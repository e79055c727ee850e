package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that ContactsResultFragment runs.
 */
public interface ContactsResultPresenter extends MvpPresenter<ContactsResultView, String> {
    void search(String keyword);

    /**
     * Starts a conversation with the contact picked from the results.
     */
    void startConversation(String email, String userId);
}
