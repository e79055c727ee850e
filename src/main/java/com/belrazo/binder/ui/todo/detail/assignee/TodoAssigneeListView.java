package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * The screen that TodoAssigneeListPresenterImpl drives.
 */
public interface TodoAssigneeListView extends MvpView {
    /**
     * Lists the users a to-do can be assigned to.
     */
    void showUsers(List<UserObject> users);
}
