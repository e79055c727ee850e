/*
 * Presenter contract for the pager: it is configured from a CorePagerVO, bound to and released
 * from a view, and reloads its pages through a callback.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public interface CorePagerPresenter {

    void initialize(CorePagerVO pagerVO);

    void cleanup();

    void onViewCreate(CorePagerView view);

    void onViewDestroy();

    void reload(Interactor.Callback<List<EntityBase>> callback);
}
