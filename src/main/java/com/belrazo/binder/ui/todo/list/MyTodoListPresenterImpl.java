package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyTodoListPresenterImpl extends MvpPresenterBase<TodoListView, UserBinder> implements TodoListPresenter {
    private final static Logger LOGGER = LoggerFactory.getLogger(MyTodoListPresenterImpl.class);
    /**
     * Package-private so same-package code and tests can reach it directly.
     */
    MyTodoListInteractor todoListInteractor;

    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    MyTodoListInteractor createTodoListInteractor() {
        return new MyTodoListInteractorImpl();
    }

    @Override
    public void initialize(UserBinder data) {
        // No interactor calls happen here; init and the first load wait until a view is attached.
        todoListInteractor = createTodoListInteractor();
    }

    private void loadTodoList() {
        showProgress();
        todoListInteractor.retrieveTodoList(new Interactor.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> response) {
                LOGGER.info("onCompleted called with: response = {}", response);
                hideProgress();
                // A list that arrives after the view is detached is logged and dropped.
                if (mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LOGGER.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onViewCreate(TodoListView view) {
        super.onViewCreate(view);
        // Runs on every view attach, each time followed by a full reload.
        todoListInteractor.init();
        loadTodoList();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (todoListInteractor != null) {
            todoListInteractor = null;
        }
    }

    @Override
    public void completeTodo(BinderTodo binderTodo, boolean isCompleted) {
        LOGGER.info("completeTodo called with: binderTodo = {}, isCompleted = {}", binderTodo, isCompleted);

        if (mView != null) {
            mView.showProgress();
        }
        TodoProfileInteractor interactor = createTodoProfileInteractor();
        interactor.init(binderTodo, null);
        // The base-class callback is built with Void.class and this logger; the list is not
        // reloaded here.
        interactor.markCompleted(isCompleted, getCallbackWithHideProgressOnly(Void.class, LOGGER));
    }

    @Override
    public void flagTodo(BinderTodo binderTodo, boolean isFlag) {
        LOGGER.info("flagTodo called with: binderTodo = {}, isFlag = {}", binderTodo, isFlag);

        if (mView != null) {
            mView.showProgress();
        }
        TodoProfileInteractor interactor = createTodoProfileInteractor();
        interactor.init(binderTodo, null);
        interactor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, LOGGER));
    }

    @Override
    public void reorderTodo(BinderTodo moveTodo, BinderTodo nextTodo) {

    }

    @Override
    public void onTodoClicked(BinderTodo binderTodo) {
        ActionEvent actionEvent = new ActionEvent(108);
        actionEvent.setTag(binderTodo);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 1);
        actionEvent.setArguments(bundle);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void onTodoDetailClosed() {
        ActionEvent actionEvent = new ActionEvent(109);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 1);
        actionEvent.setArguments(bundle);
        BusProvider.getInstance().post(actionEvent);

        // Reloads so that changes made on the detail screen show up, showing progress again until
        // the list returns.
        loadTodoList();
    }
}
