/*
 * Contract the fragment drives: the base presenter lifecycle plus creating a comment from text.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoCommentsPresenter extends MvpPresenter<TodoCommentsView, BinderTodo> {

    void createComment(String comment);

}
