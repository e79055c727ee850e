package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that SearchResultFragment runs.
 */
public interface SearchResultPresenter extends MvpPresenter<ResultView, String> {

}
