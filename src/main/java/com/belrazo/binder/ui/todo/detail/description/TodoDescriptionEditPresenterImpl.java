package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoDescriptionEditPresenterImpl extends MvpPresenterBase<TodoDescriptionEditView, BinderTodo> implements TodoDescriptionEditPresenter {
    private final static Logger LOGGER = LoggerFactory.getLogger(TodoDescriptionEditPresenterImpl.class);
    private BinderTodo binderTodo;
    private TodoProfileInteractor profileInteractor;

    /**
     * Package-private factory so a subclass or same-package test can substitute a different
     * interactor.
     */
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }


    @Override
    public void initialize(BinderTodo data) {
        binderTodo = data;

        profileInteractor = createProfileInteractor();
        profileInteractor.init(binderTodo, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The null check makes cleanup harmless when called before initialize or a second time.
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
    }

    @Override
    public void updateNote(String note) {
        LOGGER.info("updateNote called with: note = {}", note);
        // Progress shown here is hidden in both callback branches, so each request ends with the
        // indicator off.
        showProgress();
        profileInteractor.updateNote(note, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                LOGGER.info("onCompleted called with: response = {}", response);
                hideProgress();
                // The view may have been detached while the request was running; in that case the
                // result is only logged.
                if (mView != null) {
                    mView.closeView();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LOGGER.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                // Only the message is shown; the view stays open so the user can retry.
                showError(message);
            }
        });
    }
}
