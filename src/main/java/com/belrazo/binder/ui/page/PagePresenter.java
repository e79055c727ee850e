package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Logic of one page container: it is given its page, then the view while the container is
 * attached.
 */
public interface PagePresenter<V extends PageView> {
    /**
     * Called first, before onViewCreate; cleanup ends the presenter's use.
     */
    void initialize(BinderPage page);

    void cleanup();

    void onViewCreate(V view);

    void onViewDestroy();
}
