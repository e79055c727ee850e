package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that ShelfFragment runs.
 */
public interface ShelfPresenter extends MvpPresenter<ShelfView, Void> {
    /**
     * Sets the binder that the shelf screen acts on.
     */
    void setTargetBinder(UserBinder targetBinder);
}
