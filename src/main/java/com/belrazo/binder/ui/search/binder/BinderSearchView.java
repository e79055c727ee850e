package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The screen that BinderSearchPresenterImpl drives.
 */
public interface BinderSearchView extends MvpView {
    /**
     * Each method shows the number of hits of one kind for the current search.
     */
    void showMentionsCount(int count);

    void showMessagesResultCount(int count);

    void showPagesResultCount(int count);

    void showStarredItemsCount(int count);

    void showTodoResultCount(int count);
}
