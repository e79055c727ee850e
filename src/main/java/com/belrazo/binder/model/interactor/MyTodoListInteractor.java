/*
 * Contract for gathering the user's to-do items, where init() prepares the interactor before
 * retrieveTodoList() is used.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

public interface MyTodoListInteractor extends Interactor {

    public void init();

    public void retrieveTodoList(final Callback<List<BinderTodo>> callback);
}
