package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Browses a binder's folders, creates one, and hands on the chosen destination with the chooser's
 * arguments.
 */
public interface SelectFolderPresenter extends MvpPresenter<SelectFolderView, BinderObject> {
    void openFolder(BinderFolder folder);

    /**
     * Asks to create a folder named folderName.
     */
    void createFolder(String folderName);

    /**
     * args are the chooser's arguments, handed on together with the chosen destination.
     */
    void onFolderSelected(UserBinder binder, Bundle args);
}
