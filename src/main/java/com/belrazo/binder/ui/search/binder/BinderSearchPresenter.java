package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that BinderSearchFragment runs.
 */
public interface BinderSearchPresenter extends MvpPresenter<BinderSearchView, BinderObject> {
    /**
     * Searches for the keyword and reports a count for each kind of result.
     */
    void search(String keyword);
}
