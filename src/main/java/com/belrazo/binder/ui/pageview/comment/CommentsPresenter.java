/*
 * Declares what the comments screen asks of its presenter: loading a page's comments, and
 * creating, modifying and deleting comments.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface CommentsPresenter extends MvpPresenter<CommentsView, Void> {

    void reload(BinderPage binderPage);

    void sendComment(String text);

    void reload();

    void deleteComment(BinderComment c);

    void modifyComment(BinderComment comment, String newText);
}
