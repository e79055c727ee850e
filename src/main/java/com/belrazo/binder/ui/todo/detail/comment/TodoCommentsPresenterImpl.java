package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoCommentsPresenterImpl extends MvpPresenterBase<TodoCommentsView, BinderTodo> implements TodoProfileInteractor.OnTodoProfileCallback, TodoCommentsPresenter {

    private static final Logger logger = LoggerFactory.getLogger(TodoCommentsPresenterImpl.class);
    private BinderTodo todo;
    private TodoProfileInteractor profileInteractor;
    private List<BinderFeed> activities = new ArrayList<>();

    /**
     * Package-private and overridable within the package; initialize obtains its interactor only
     * through this method.
     */
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(BinderTodo data) {
        this.todo = data;
        this.profileInteractor = createProfileInteractor();
        this.profileInteractor.init(todo, this);
    }

    @Override
    public void onViewCreate(TodoCommentsView view) {
        super.onViewCreate(view);
        // Progress is shown before the request and hidden on both success and error.
        showProgress();
        profileInteractor.retrieveActivities(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                // The response is cast unchecked to a feed list.
                List<BinderFeed> activities = (List<BinderFeed>) response;
                handleActivities(activities);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                logger.error("onError called with: errorCode = {}, message = {}", errCode, errMsg);
                hideProgress();
                showError(errMsg);
            }

            void handleActivities(List<BinderFeed> activities) {
                logger.info("onCompleted called with: response = {}", activities);
                hideProgress();
                // With no view attached, the fetched list is dropped and the stored list is left
                // as it was.
                if (mView != null) {
                    // The field starts as an empty list, so the onActivities callbacks can use it
                    // before the first fetch completes.
                    if (TodoCommentsPresenterImpl.this.activities == null) {
                        TodoCommentsPresenterImpl.this.activities = new ArrayList<>();
                    }
                    TodoCommentsPresenterImpl.this.activities.clear();
                    TodoCommentsPresenterImpl.this.activities.addAll(activities);
                    updateActivitiesView();
                }
            }

        });

        BinderObject binder = new BinderObject();
        binder.setObjectId(todo.getBinderId());
        List<BinderMember> members = binder.getMembers();
        if (mView != null) {
            mView.setMentionedMemberList(members);
        }
    }

    @Override
    public void createComment(String text) {
        logger.info("createComment called with: comment = {}", text);
        // This method does not change the list; the list changes only through the fetch in
        // onViewCreate and the onActivities callbacks.
        profileInteractor.createComment(text, getCallbackWithHideProgressOnly(BinderComment.class, logger, false));
    }

    private void updateActivitiesView() {
        if (mView != null) {
            mView.showActivities(activities);
        }
    }

    @Override
    public void onCommentsCreated(List<BinderComment> created) {
        logger.info("onCommentsCreated called with: comments = {}", created);
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> updated) {
        logger.info("onCommentsUpdated called with: comments = {}", updated);
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> deleted) {
        logger.info("onCommentsDeleted called with: comments = {}", deleted);
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> created) {

        logger.info("onActivitiesCreated called with: mFeeds = {}", created);
        // Created feeds are appended as given, duplicates included; the adapter sorts them into
        // place.
        activities.addAll(created);
        updateActivitiesView();

    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> updated) {
        logger.info("onActivitiesUpdated called with: mFeeds = {}", updated);
        // removeAll matches by equals, so an updated feed equal to a stored one replaces it and
        // moves to the end. For example, [a, b, c] updated with b2 equal to b becomes [a, c, b2].
        // An update with no stored match is simply added. Order here does not matter, because the
        // adapter re-sorts by created time.
        activities.removeAll(updated);
        activities.addAll(updated);
        updateActivitiesView();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> deleted) {
        logger.info("onActivitiesDeleted called with: mFeeds = {}", deleted);
        // Feeds that are not in the list are ignored by removeAll.
        activities.removeAll(deleted);
        updateActivitiesView();
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> created) {
        logger.info("onAttachmentsCreated called with: attachments = {}", created);
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> updated) {
        logger.info("onAttachmentsUpdated called with: attachments = {}", updated);
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> deleted) {
        logger.info("onAttachmentsDeleted called with: attachments = {}", deleted);
    }

    @Override
    public void onTodoUpdated() {

    }

    @Override
    public void onTodoDeleted() {

    }

    @Override
    public void onTodoReminderUpdated() {

    }
}
