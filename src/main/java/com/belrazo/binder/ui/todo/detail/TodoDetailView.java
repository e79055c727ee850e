package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * The screen that TodoDetailPresenterImpl drives.
 */
public interface TodoDetailView extends MvpView {
    void hideTodoDetails();

    void onViewClosed();

    void showActivities(BinderFeed activity, int activitiesNumber);

    /**
     * Lets the user pick the target binder of a copy or move.
     */
    void showBinderSelectView();

    /**
     * This and showMoveSuccessMessage report the two outcomes of onCopyOrMove.
     */
    void showCopySuccessMessage();

    void showDeleteConfirmDialog();

    void showMoveSuccessMessage();

    void showReferences(List<BinderReference> references);

    void showTodoDetails(BinderTodo todo);
}
