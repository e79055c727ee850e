package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Presenter-to-view callbacks. showTodoList replaces the whole list, while the others apply
 * incremental changes.
 */
public interface TodoListView extends MvpView {
    void showTodoList(List<BinderTodo> todoList);

    void onTodoListCreated(List<BinderTodo> todoList);

    void onTodoListUpdated(List<BinderTodo> todoList);

    void onTodoListDeleted(List<BinderTodo> todoList);
}
