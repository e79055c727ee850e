package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The screen that TodoCreationPresenterImpl drives.
 */
public interface TodoCreationView extends MvpView {
    /**
     * Empties the text typed for the new to-do.
     */
    void clearInputText();
}
