package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Loads the binders to choose from, creates a new one, and hands on the chosen one with the
 * chooser's arguments.
 */
public interface SelectBinderPresenter extends MvpPresenter<SelectBinderView, Void> {
    void loadBinders();

    /**
     * args are the chooser's arguments, handed on together with the chosen binder.
     */
    void onBoardSelected(UserBinder binder, Bundle args);

    /**
     * The outcome reaches the view as a create success or a create failure.
     */
    void createBinder(String topic);
}
