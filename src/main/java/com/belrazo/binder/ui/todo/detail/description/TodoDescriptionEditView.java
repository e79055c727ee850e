package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The screen that TodoDescriptionEditPresenterImpl drives.
 */
public interface TodoDescriptionEditView extends MvpView {
    /**
     * Closes the description editor.
     */
    void closeView();
}
