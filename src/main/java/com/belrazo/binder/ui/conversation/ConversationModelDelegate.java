package com.belrazo.binder.ui.conversation;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * What the chat and files pages ask of the binder screen that hosts them.
 */
public interface ConversationModelDelegate {
    void openTodo(BinderTodo todo);

    void openTodoActivities(BinderTodo todo);

    void addTeamMembers(BinderObject binderObject);

    /**
     * Opens the binder that files were just copied into.
     */
    void openTargetBinderAfterCopied(UserBinder targetBinder);

    /**
     * requestCode identifies the request to the page that asked.
     */
    void requestPermission(@NonNull String[] permissions, int requestCode);
}
