package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that TodoDescriptionEditFragment runs.
 */
public interface TodoDescriptionEditPresenter extends MvpPresenter<TodoDescriptionEditView, BinderTodo> {
    /**
     * Saves note as the description of the presenter's BinderTodo.
     */
    void updateNote(String note);
}
