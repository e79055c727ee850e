package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter for the category manager; it needs no initialization data.
 */
public interface CategoryMgrPresenter extends MvpPresenter<CategoryMgrView, Void> {

    public void renameCategory(UserCategory category, String newCategoryName);

    public void deleteCategory(UserCategory category);

    /** Moves the category before nextCategory (to the end when it is null). */
    public void moveCategory(UserCategory category, UserCategory nextCategory);

}
