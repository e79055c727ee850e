package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoAssigneeListPresenterImpl extends MvpPresenterBase<TodoAssigneeListView, BinderObject>
        implements BinderInteractor.OnBinderCallback, TodoAssigneeListPresenter {
    private static final Logger logger = LoggerFactory.getLogger(TodoAssigneeListPresenterImpl.class);

    private BinderObject binder;
    private String teamId;
    private BinderInteractor binderInteractor;

    /**
     * Each assignment gets its own interactor instance from here.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(BinderObject data) {
        this.binder = data;
        // The binder's member list is watched while the list is open, so its changes reach the
        // callbacks below.
        binderInteractor = new BinderInteractorImpl(data);
        binderInteractor.init(this);
        binderInteractor.retrieveMembers(null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Releasing the interactor stops member callbacks; the null check lets cleanup run twice
        // or before initialize.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public void onViewCreate(TodoAssigneeListView view) {
        super.onViewCreate(view);
        loadUsers();
    }

    private void loadUsers() {
        List<BinderMember> members = binder.getMembers();
        List<UserObject> userObjectList = new ArrayList<>();
        // With a team id, only the TeamMember objects of binder entries that are teams with that
        // id are collected; entries without team data are skipped, and with no match the list is
        // empty. Without one, every binder member is listed.
        if (!StringUtils.isEmpty(teamId)) {
            for (BinderMember member : members) {
                if (member.isTeam() && null != member.getTeam() && member.getTeam().getId().equals(teamId)) {
                    for (TeamMember teamMember : member.getTeam().getMembers()) {
                        userObjectList.add(teamMember);
                    }
                }
            }
        } else {
            userObjectList.addAll(members);
        }
        // Before the view is attached the list is built but dropped; onViewCreate loads again once
        // mView is set.
        if (mView != null) {
            mView.showUsers(userObjectList);
        }
    }

    @Override
    public void assignTo(BinderTodo binderTodo, UserObject user) {
        logger.info("assignTo called with: binderTodo = {}, userObject = {}", binderTodo, user);
        // Progress shown here is hidden by the callback from getCallbackWithHideProgressOnly, and
        // also by onBinderLoadSuccess.
        showProgress();
        TodoProfileInteractor interactor = createInteractor();
        interactor.init(binderTodo, null);
        interactor.assignTo(user, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void onBinderLoadSuccess(boolean modified) {
        // Every reload rebuilds the list from binder.getMembers() rather than from the members
        // passed in, so the whole list stays current.
        hideProgress();
        loadUsers();
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        loadUsers();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        loadUsers();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        loadUsers();
    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderUpToDate() {

    }
}
