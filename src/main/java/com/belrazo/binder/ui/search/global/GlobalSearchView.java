package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpView;

/**
 * An interface that defines actions that can be used in global search.
 */
public interface GlobalSearchView extends MvpView {

    /**
     * Zero or less shows the plain label.
     */
    void showMentionsCount(int count);

    void showStarredItemsCount(int count);

    void showContactsResultCount(int count);
}
