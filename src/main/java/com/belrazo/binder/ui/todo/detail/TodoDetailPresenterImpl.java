package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoDetailPresenterImpl extends MvpPresenterBase<TodoDetailView, BinderTodo> implements
        TodoProfileInteractor.OnTodoProfileCallback, TodoDetailPresenter {

    private static final Logger logger = LoggerFactory.getLogger(TodoDetailPresenterImpl.class);

    /**
     * processEvent ignores bus events whose arguments carry a different tag; events with no tag
     * are still handled. The value starts at 2 and can be changed through setStartFromTag.
     */
    private int startFromTag;

    private BinderTodo todo;
    private TodoProfileInteractor todoProfileInteractor;

    /**
     * Kept in a field so that the close event in processEvent can clean it up.
     */
    private BinderInteractor binderInteractor;
    private boolean isMove;


    public TodoDetailPresenterImpl() {
        startFromTag = 2;
    }

    /**
     * Package-private factories let a subclass in this package supply other interactor
     * implementations.
     */
    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderTodoListInteractor createBinderTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    private void initTodoProfileInteractor() {
        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
        }
        todoProfileInteractor = createTodoProfileInteractor();
        todoProfileInteractor.init(todo, this);
    }

    private void showDetails() {
        if (mView != null) {
            mView.showTodoDetails(todo);
        }
    }

    private void loadReferences() {
        if (mView != null) {
            // The whole request is skipped while there is no view. The callback checks again
            // because the view can be gone by the time the result arrives.
            todoProfileInteractor.retrieveReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> response) {
                    logger.info("onCompleted called with: response = {}", response);
                    if (mView != null) {
                        mView.showReferences(response);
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

    private void loadActivities() {
        if(!todo.isDeleted() && mView != null ) {
            todoProfileInteractor.retrieveActivities(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> response) {
                    logger.info("retrieveActivities - onCompleted called with: response = {}", response);
                    if (response != null && !response.isEmpty()) {
                        if(mView != null) {
                            // Only the last entry and the total count reach the view. For four
                            // feeds it gets feeds[3] and 4, and an empty or null list changes
                            // nothing.
                            mView.showActivities(response.get(response.size() - 1), response.size());
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("retrieveActivities - onError called with: errorCode = {}, message = {}", errorCode, message);
                    showError(message);
                }
            });
        }
    }

    //////////////////////////////////////////////////////////////////
    // MvpPresenterBase

    @Override
    public void initialize(BinderTodo data) {
        todo = data;
        if (todo != null) {
            loadBinder();
        }
        initTodoProfileInteractor();
        // This registration is paired with the unregister in cleanup. From this point on,
        // processEvent receives bus events.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoDetailView view) {
        super.onViewCreate(view);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
            todoProfileInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    //////////////////////////////////////////////////////////////////
    // TodoDetailPresenter

    @Override
    public void completeTodo(boolean isCompleted) {
        logger.info("completeTodo called with: isCompleted = {}", isCompleted);
        showProgress();
        // The Void callback comes from the base class helper, so result handling for this action
        // lives there. The flag, delete, date and attachment actions use the same helper.
        todoProfileInteractor.markCompleted(isCompleted, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void flagTodo(boolean isFlag) {
        logger.info("flagTodo called with: isFlag = {}", isFlag);
        showProgress();
        todoProfileInteractor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void onDeleteClick() {
        logger.info("onDeleteClick");
        // Deletion takes two steps: this only asks the view for confirmation, and deleteTodo sends
        // the actual request.
        if (mView != null) {
            mView.showDeleteConfirmDialog();
        }
    }

    @Override
    public void deleteTodo() {
        showProgress();
        todoProfileInteractor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void setDueDate(long time) {
        logger.info("setDueDate called with: time = {}", time);
        // An unchanged value returns before any progress indicator or request, so passing the
        // current due date again does nothing.
        if (time == todo.getDueDate()) {
            logger.info("No update found and return now.");
            return;
        }
        showProgress();
        todoProfileInteractor.setDueDate(time, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void setRemindMe(long time) {
        logger.info("setRemindMe called with: time = {}", time);
        // Same early return as setDueDate, compared against the stored reminder time.
        if (time == todo.getReminderTime()) {
            logger.info("No update found and return now.");
            return;
        }
        showProgress();
        todoProfileInteractor.setReminderMe(time, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void updateName(String name) {
        logger.info("updateName called with: name = {}", name);
        showProgress();
        // Unlike the other edits, this uses its own callback: it hides progress on success, and on
        // error it both hides progress and shows the message.
        todoProfileInteractor.updateName(name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                handleNameUpdated(response);
            }

            public void handleNameUpdated(Void response) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onCopyOrMove(boolean isMove) {
        // This only records the choice and opens binder selection. The copy itself runs when
        // processEvent receives id 110 with a UserBinder as its source.
        this.isMove = isMove;
        if (mView != null) {
            mView.showBinderSelectView();
        }
    }

    @Override
    public void deleteAttachment(BinderReference binderReference) {
        showProgress();
        todoProfileInteractor.deleteReference(binderReference, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    //////////////////////////////////////////////////////////////////
    // OnTodoProfileCallback

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {
    }

    /**
     * Comment changes (created, updated or deleted) are not reflected on this screen.
     */
    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        // Any activity change triggers a full re-fetch through loadActivities; the passed list is
        // only logged.
        logger.info("onActivitiesCreated called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
        logger.info("onActivitiesUpdated called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
        logger.info("onActivitiesDeleted called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        // Any attachment change triggers a full re-fetch through loadReferences; the passed list
        // is only logged.
        logger.info("onAttachmentsCreated called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        logger.info("onAttachmentsUpdated called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        logger.info("onAttachmentsDeleted called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onTodoUpdated() {
        logger.info("onTodoUpdated");
        // Show the new detail info
        showDetails();
    }

    @Override
    public void onTodoDeleted() {
        logger.info("onTodoDeleted");
        if (mView != null) {
            mView.hideTodoDetails();
        }
    }

    @Override
    public void onTodoReminderUpdated() {
        logger.info("onTodoReminderUpdated");
        showDetails();
    }

    //////////////////////////////////////////////////////////////////
    // BinderTodo

    private void loadBinder() {
        String binderId = todo.getBinderId();
        binderInteractor = createBinderInteractor();
        binderInteractor.init(new BinderLoadCallback());
        binderInteractor.load(binderId);
    }

    /**
     * Only a successful load does anything; every other binder notification is ignored.
     */
    private class BinderLoadCallback implements BinderInteractor.OnBinderCallback {

        @Override
        public void onBinderLoadSuccess(boolean upToDate) {
            logger.info("onBinderLoadSuccess called with: upToDate = {}, binderId = {}", upToDate, todo.getBinderId());

            if (!todo.getObjectId().equals(todo.getBinderId())) {
                logger.info("Get the real binder todo now.");
                BinderTodoListInteractor binderTodoListInteractor = createBinderTodoListInteractor();
                // A bare BinderObject carrying only the binder id scopes the list request, and no
                // profile callback is passed.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(todo.getBinderId());
                binderTodoListInteractor.init(binderObject, null);
                binderTodoListInteractor.retrieveAllTodoList(new Interactor.Callback<List<BinderTodo>>() {
                    @Override
                    public void onCompleted(List<BinderTodo> response) {
                        logger.info("onCompleted called with: response = {}", response);
                        // Find the real todo
                        boolean found = false;
                        for (BinderTodo todo : response) {
                            if (todo.getSequence() == TodoDetailPresenterImpl.this.todo.getSequence()) {
                                TodoDetailPresenterImpl.this.todo = todo;
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            initTodoProfileInteractor();
                            showDetails();
                            loadReferences();
                            loadActivities();
                        } else {
                            logger.error("Can't find the real BinderTodo");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // The failure is only logged; the view is not told.
                        logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                    }
                });

            } else {
                initTodoProfileInteractor();
                showDetails();
                loadReferences();
                loadActivities();
            }
        }

        @Override
        public void onBinderLoadFailed(int code, String message) {

        }

        @Override
        public void onBinderUpToDate() {

        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> members) {

        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> members) {

        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> members) {

        }

        @Override
        public void onBinderThumbnailUpdated() {

        }

        @Override
        public void onBinderUpdated() {

        }

        @Override
        public void onBinderMemberTyping(BinderMember member, long tyingTime) {

        }
    }

    @Subscribe
    public void processEvent(final ActionEvent event) {
        Bundle bundle = event.getArguments();
        // An event without arguments or without the tag key is handled regardless of where it came
        // from. A tagged event is handled only when its tag equals startFromTag, so a tag of 3
        // against the default 2 is dropped.
        if (bundle != null && bundle.containsKey("arg_start_from_tag")) {
            int tag = bundle.getInt("arg_start_from_tag");
            // Check if the action is started from TodoDetail page
            if (tag != startFromTag) {
                return;
            }
        }

        switch (event.getId()) {
            case 108:
                todo = (BinderTodo) event.getTag();
                loadBinder();
                break;
            case 110:
                // Progress stays visible across the copy and, when moving, across the delete that
                // follows. It is hidden once the chain ends, whether it succeeds or fails.
                showProgress();
                UserBinder user = (UserBinder) event.getSource();
                todoProfileInteractor.copyTodo(user, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        logger.info("onCompleted called with: response = {}", response);
                        // The original is deleted only after the copy succeeds, so a failed copy
                        // never removes it.
                        if (isMove) {
                            todoProfileInteractor.deleteTodo(new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    logger.info("onCompleted called with: response = {}", response);
                                    hideProgress();
                                    if (mView != null) {
                                        mView.hideTodoDetails();
                                        mView.showMoveSuccessMessage();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                                    hideProgress();
                                    showError(message);
                                }
                            });
                        } else {
                            hideProgress();
                            if (mView != null) {
                                mView.showCopySuccessMessage();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                        hideProgress();
                        showError(message);
                    }
                });
                break;
            case 113:
                // Each decorated file is unwrapped to its source entity before references are
                // created, and a null or empty list sends no request.
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                if (files != null && !files.isEmpty()) {
                    List<EntityBase> refs = new ArrayList<>(files.size());
                    for (DecoratedFile f : files) {
                        refs.add(f.getSource());
                    }
                    todoProfileInteractor.createReferences(refs, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            // No progress is shown for this request, and success is only logged.
                            logger.info("onCompleted called with: response = {}", response);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                            showError(message);
                        }
                    });
                }
                break;
            case 109:
                // Closing cleans up only the binder interactor. The profile interactor and the bus
                // registration are left for cleanup.
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
                if (mView != null) {
                    mView.onViewClosed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setStartFromTag(int startFromTag) {
        // Changes which tag this presenter answers to; it affects only events processed afterward.
        this.startFromTag = startFromTag;
    }
}
