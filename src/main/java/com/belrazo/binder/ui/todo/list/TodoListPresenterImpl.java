package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoListPresenterImpl extends MyTodoListPresenterImpl
        implements BinderTodoListInteractor.OnBinderTodoCallback, TodoListPresenter {
    private static final Logger logger = LoggerFactory.getLogger(TodoListPresenterImpl.class);

    private UserBinder userBinder;
    private BinderTodoListInteractor binderTodoListInteractor;

    /**
     * Package-private factory for the list interactor, called from initialize. A subclass can
     * override it.
     */
    BinderTodoListInteractor loadTodoList() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    /**
     * Must run before onViewCreate, which uses both the binder and the interactor set here.
     */
    @Override
    public void initialize(UserBinder data) {
        this.userBinder = data;
        this.binderTodoListInteractor = loadTodoList();
    }

    @Override
    public void cleanup() {
        // Clearing the view first makes late interactor callbacks skip the view.
        mView = null;
        if (binderTodoListInteractor != null) {
            binderTodoListInteractor.cleanup();
            binderTodoListInteractor = null;
        }
    }

    @Override
    public void onViewCreate(TodoListView view) {
        this.mView = view;
        BinderObject object = new BinderObject();
        object.setObjectId(userBinder.getBinderId());
        binderTodoListInteractor.init(object, this);

        showProgress();
        binderTodoListInteractor.subscribe(new Interactor.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> todoList) {
                handleTodoListResponse(todoList);
            }

            public void handleTodoListResponse(List<BinderTodo> response) {
                logger.info("onCompleted called with: response = {}", response);
                // Progress is hidden on both the success and the error path.
                hideProgress();
                // The view is checked because the response can arrive after cleanup has cleared
                // it.
                if (mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode,
                        message);
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onTodoListCreated(List<BinderTodo> todoList) {
        logger.info("onTodoListCreated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListCreated(todoList);
        }
    }

    @Override
    public void onTodoListUpdated(List<BinderTodo> todoList) {
        logger.info("onTodoListUpdated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListUpdated(todoList);
        }
    }

    @Override
    public void onTodoListDeleted(List<BinderTodo> todoList) {
        logger.info("onTodoListDeleted called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListDeleted(todoList);
        }
    }

    @Override
    public void onTodoDetailClosed() {
        ActionEvent event = new ActionEvent(109);
        Bundle data = new Bundle();
        data.putInt("arg_start_from_tag", 2);
        event.setArguments(data);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void reorderTodo(final BinderTodo moveTodo, final BinderTodo nextTodo) {
        logger.info("reorderTodo called with: moveTodo = {}, nextTodo = {}", moveTodo, nextTodo);

        // The adapter has already moved the row locally. Errors from the server call are only
        // logged, and nothing here restores the previous order.
        binderTodoListInteractor.moveTodo(moveTodo, nextTodo, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                handleReorderResponse(response);
            }

            public void handleReorderResponse(Void response) {
                logger.info("onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode,
                        message);
            }
        });
    }

    @Override
    public void onTodoClicked(BinderTodo binderTodo) {
        ActionEvent event = new ActionEvent(108);
        event.setTag(binderTodo);
        Bundle data = new Bundle();
        data.putInt("arg_start_from_tag", 2);
        event.setArguments(data);
        BusProvider.getInstance().post(event);
    }
}
