/*
 * Creates a to-do in one binder through a `BinderTodoListInteractor` and reports the outcome to
 * the attached view. `initialize` must run first: it stores the binder, builds the interactor and
 * binds it to the binder's inner binder. `addTodo` then forwards the name, and success clears the
 * view's input while failure is logged and handed to `showError`. `cleanup` drops the interactor,
 * so `addTodo` needs an `initialize` that has not been followed by `cleanup`.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoCreationPresenterImpl extends MvpPresenterBase<TodoCreationView, UserBinder> implements TodoCreationPresenter {

    private static final Logger logger = LoggerFactory.getLogger(TodoCreationPresenterImpl.class);

    private BinderTodoListInteractor interactor;

    private UserBinder binder;

    public TodoCreationPresenterImpl() {
    }

    /**
     * Package-private factory so a subclass in this package can supply a different interactor;
     * `initialize` calls it once per initialization.
     */
    BinderTodoListInteractor createInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    public void initialize(UserBinder data) {
        this.binder = data;
        this.interactor = createInteractor();
        // Binds the interactor to the binder's inner binder; `createTodo` later acts on that
        // binder.
        this.interactor.init(this.binder.getInnerBinder(), null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        this.interactor = null;
    }

    @Override
    public void addTodo(String name) {
        logger.info("addTodo called with: name = {}", name);
        // The result arrives through the callback, possibly after the view has gone, which is why
        // the success path checks `mView`.
        interactor.createTodo(name, null, new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                // Casts the result, so it relies on `createTodo` completing with a `BinderTodo`.
                onTodoCreated((BinderTodo) o);
            }

            public void onTodoCreated(BinderTodo response) {
                logger.info("onCompleted called with: response = {}", response);
                // The view is cleared only if one is still attached; otherwise the result is just
                // logged.
                if (mView != null) {
                    mView.clearInputText();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                showError(message);
            }

        });

    }
}
