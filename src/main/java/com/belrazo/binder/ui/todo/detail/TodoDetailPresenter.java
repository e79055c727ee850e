package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that TodoDetailFragment runs.
 */
public interface TodoDetailPresenter extends MvpPresenter<TodoDetailView, BinderTodo> {
    void completeTodo(boolean isCompleted);

    void flagTodo(boolean isFlag);

    /**
     * onDeleteClick is the tap and deleteTodo the deletion, so a confirm dialog can sit between
     * them.
     */
    void onDeleteClick();

    void deleteTodo();

    void setDueDate(long time);

    void setRemindMe(long time);

    void updateName(String name);

    /**
     * False copies the to-do.
     */
    void onCopyOrMove(boolean isMove);

    void deleteAttachment(BinderReference binderReference);

    void setStartFromTag(int startFromTag);
}
