package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that TodoAssigneeListFragment runs.
 */
public interface TodoAssigneeListPresenter extends MvpPresenter<TodoAssigneeListView, BinderObject> {
    void setTeamId(String teamId);

    /**
     * Assigns binderTodo to user; the view lists the candidates through showUsers.
     */
    void assignTo(BinderTodo binderTodo, UserObject user);
}
