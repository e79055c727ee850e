package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that BindersResultFragment runs.
 */
public interface BindersResultPresenter extends MvpPresenter<BindersResultView, String> {
    void search(String keyword);

    /**
     * Starts a search inside the binder picked from the results.
     */
    void searchInBinder(UserBinder binder);

    /**
     * Starts a conversation with the user picked from the results.
     */
    void startConversation(String email, String userId);
}
