/*
 * Callbacks a comments presenter uses to replace the displayed list and to report comments
 * created, updated or deleted on the page.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface CommentsView extends MvpView {

    void setListItems(List<BinderComment> response);

    void notifyItemsAdded(List<BinderComment> comments);

    void notifyItemsUpdated(List<BinderComment> comments);

    void notifyItemsDeleted(List<BinderComment> comments);
}
