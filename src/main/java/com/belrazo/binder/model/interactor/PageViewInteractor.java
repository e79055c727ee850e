/*
 * Declares page viewing for a binder object: init() pairs it with a binder and a file page
 * callback, retrievePages lists a folder's entries as EntityBase items, createTodo adds a titled
 * to-do, and setLocalMode switches local mode asynchronously.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public interface PageViewInteractor extends Interactor {
    public void init(BinderObject binderObject, BinderFileFolderInteractor.OnBinderFilePageCallback callback);

    public void cleanup();

    public void retrievePages(BinderFolder folder, final Callback<List<EntityBase>> callback);

    public void createTodo(@NonNull final String title, final Callback<BinderTodo> callback);

    public void setLocalMode(boolean localMode, final Callback<Void> callback);
}
