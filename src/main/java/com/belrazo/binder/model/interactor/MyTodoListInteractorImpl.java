/*
 * Builds one flat to-do list by asking a binders interactor for the user's binders and collecting
 * each binder's own to-do items. init() must run before retrieveTodoList(), because it creates the
 * binders interactor that retrieval depends on.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyTodoListInteractorImpl implements MyTodoListInteractor {

    private final static Logger logger = LoggerFactory.getLogger(MyTodoListInteractorImpl.class);

    /**
     * Null until init() is called.
     */
    private UserBindersInteractor bindersInteractor;

    @Override
    public void init() {
        bindersInteractor = new UserBindersInteractorImpl();
    }

    @Override
    public void retrieveTodoList(final Callback<List<BinderTodo>> callback) {
        // The flag true is passed through unchanged to retrieveBinders.
        bindersInteractor.retrieveBinders(true, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> response) {
                List<BinderTodo> todoList = new ArrayList<BinderTodo>();
                if (response != null) {
                    for (UserBinder userBinder : response) {
                        // Binders that are null, have no opened to-dos or lack an inner binder are
                        // skipped, and the rest contribute getMyTodoList() in the order the
                        // collection yields them.
                        if (userBinder != null && userBinder.getOpenedTodoCount() > 0) {
                            InnerBinder innerBinder = userBinder.getInnerBinder();
                            if (innerBinder != null) {
                                List<BinderTodo> myTodoList = innerBinder.getMyTodoList();
                                if (myTodoList != null && !myTodoList.isEmpty()) {
                                    todoList.addAll(myTodoList);
                                }
                            }
                        }
                    }
                }

                // A null or empty binder collection still yields an empty list here, never null.
                if (callback != null) {
                    callback.onCompleted(todoList);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Binder retrieval errors reach the caller with their code and message unchanged.
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }
}
