package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface BinderTodoListInteractor extends Interactor {

    void init(BinderObject binder, OnBinderTodoCallback callback);

    void cleanup();

    void subscribe(Interactor.Callback<List<BinderTodo>> callback);

    void retrieveAllTodoList(Interactor.Callback<List<BinderTodo>> callback);

    void retrieveOpenedTodoList(Interactor.Callback<List<BinderTodo>> callback);

    void retrieveCompletedTodoList(Interactor.Callback<List<BinderTodo>> callback);

    void moveTodo(BinderTodo todo, BinderTodo beforeTodo, Interactor.Callback<Void> callback);

    void moveTodo(BinderTodo todo, UserBinder targetBinder, Interactor.Callback<Void> callback);

    /**
     * assignDate is passed as a String, and this interface fixes no format for it.
     */
    void createTodo(String message, String assignDate, Interactor.Callback<BinderTodo> callback);

    public interface OnBinderTodoCallback {
        void onTodoListCreated(List<BinderTodo> todos);

        void onTodoListUpdated(List<BinderTodo> todos);

        void onTodoListDeleted(List<BinderTodo> todos);
    }

}
