package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that TodoListFragment runs.
 */
public interface TodoListPresenter extends MvpPresenter<TodoListView, UserBinder> {
    void completeTodo(BinderTodo binderTodo, boolean isCompleted);

    void flagTodo(BinderTodo binderTodo, boolean isFlag);

    /**
     * Moves moveTodo so it sits before nextTodo.
     */
    void reorderTodo(BinderTodo moveTodo, BinderTodo nextTodo);

    void onTodoClicked(BinderTodo binderTodo);

    /**
     * Called when the detail drawer closes.
     */
    void onTodoDetailClosed();
}
