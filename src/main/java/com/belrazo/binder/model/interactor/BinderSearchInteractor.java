package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public interface BinderSearchInteractor extends Interactor {

    <T extends EntityBase> void search(final String keyword, final T scope, final OnSearchCallback callback);

    <T extends EntityBase> void search(final String keyword, final T scope, int from, int size, final OnSearchCallback callback);

    public interface OnSearchCallback {
        /**
         * The search keyword is handed back with the results.
         */
        void onSearchRequestSuccess(List<BinderFeed> feedResults, List<BinderPage> pageResults, List<BinderTodo> todoResults, String keyword);
        void onSearchRequestFailed(int errorCode, String errorMsg);
    }

}
