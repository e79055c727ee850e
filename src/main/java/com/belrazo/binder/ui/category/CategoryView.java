package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The category picker: the user's categories and the outcome of creating one.
 */
public interface CategoryView extends MvpView {
    /**
     * Replaces the whole list. The notify methods change it item by item.
     */
    void setListItems(List<UserCategory> categories);

    void notifyItemsAdded(List<UserCategory> categories);

    void notifyItemsUpdated(List<UserCategory> categories);

    void notifyItemsDeleted(List<UserCategory> categories);

    void onCategoryCreateSuccess(UserCategory category);

    /**
     * The error code and message are passed on as the interactor gives them.
     */
    void onCategoryCreateFailed(int errorCode, String errorMsg);
}
