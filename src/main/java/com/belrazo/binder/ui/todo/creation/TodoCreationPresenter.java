package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that TodoCreationFragment runs.
 */
public interface TodoCreationPresenter extends MvpPresenter<TodoCreationView, UserBinder> {
    /**
     * Adds a to-do with this name; the presenter's data is a UserBinder.
     */
    void addTodo(String name);
}
