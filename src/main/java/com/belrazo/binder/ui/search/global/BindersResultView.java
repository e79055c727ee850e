package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Callbacks from BindersResultPresenter to the screen that shows the binder search tree.
 */
public interface BindersResultView extends MvpView {
    /**
     * Called when search request is successful. The received data will be loaded into
     * adapter, so that they can be shown in view.
     *
     * @param binders received search result
     * @param keyword keyword for current search
     */
    void onSearchRequestSuccess(List<UserBinder> binders, String keyword, boolean isSyncToServer);

    /**
     * Called when search request gets failed.
     *
     * @param errorCode error code
     * @param message   error message
     * @param keyword   keyword for current search
     */
    void onSearchRequestFailed(int errorCode, String message, String keyword);

    /**
     * Called when search inside of a Binder is successful.
     *
     * @param feeds   received search result
     * @param binder  currently searched Binder
     * @param keyword keyword for current search
     */
    void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderTodo> todos, UserBinder binder, String keyword);

    /**
     * Called when search inside of a Binder gets failed.
     *
     * @param errorCode error code
     * @param message   error message
     * @param binder    currently searched Binder
     * @param keyword   keyword for current search
     */
    void onBinderSearchRequestFailed(int errorCode, String message, UserBinder binder, String keyword);

    /**
     * create a conversation for this lookup user binder
     *
     * @param inviteesVO invitee vo
     */
    void startConversation(InviteesVO inviteesVO);
}
