package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists the user's categories and creates, renames or deletes one.
 */
public interface CategoryPresenter extends MvpPresenter<CategoryView, Void> {
    /**
     * Only creating a category reports to the view. Renaming and deleting do not.
     */
    void createNewCategory(String name);

    void renameCategory(UserCategory category, String name);

    void deleteCategory(UserCategory category);
}
