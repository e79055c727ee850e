package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Logic of a web page: finds what to show for the page and loads it into the view.
 */
public interface WebPagePresenter {
    /**
     * Unlike PagePresenter there is no cleanup; initialize comes before onViewCreate.
     */
    void initialize(BinderPage page);

    void onViewCreate(WebPageView view);

    void onViewDestroy();
}
