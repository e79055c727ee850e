package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that GlobalSearchFragment runs.
 */
public interface GlobalSearchPresenter extends MvpPresenter<GlobalSearchView, Void> {
    /**
     * Searches for the keyword from the global search screen.
     */
    void search(String keyword);
}
