package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * The screen that TodoCommentsPresenterImpl drives.
 */
public interface TodoCommentsView extends MvpView {
    /**
     * Members offered for mentions while writing a comment.
     */
    void setMentionedMemberList(List<BinderMember> userList);

    void showActivities(List<BinderFeed> activities);
}
