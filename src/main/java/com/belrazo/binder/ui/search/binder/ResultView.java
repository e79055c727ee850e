package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ResultView extends MvpView {
    /**
     * In the fragments shown, isSyncToServer false is the reset call that empties the list, and
     * true is the call that carries the results to attach.
     */
    void onBinderSearchRequestSuccess(final List<BinderFeed> feedList,
            final List<BinderPage> pageList, final List<BinderTodo> todoList,
            final BinderObject entity, final String keyword, boolean isSyncToServer);

    void onBinderSearchRequestFailed(int error, String errorMessage, final BinderObject entity,
            final String keyword);
}
