package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.List;

/**
 * Browses a binder's folders and hands on the chosen files with the chooser's arguments.
 */
public interface SelectFilesPresenter extends MvpPresenter<SelectFilesView, BinderObject> {
    /**
     * The opened folder becomes the current one, and onBack returns to its parent.
     */
    void openFolder(BinderFolder folder);

    /**
     * Goes up one folder; false at the root.
     */
    boolean onBack();

    /**
     * args are the chooser's arguments, handed on together with the chosen files.
     */
    void onFilesSelected(List<DecoratedFile> files, Bundle args);
}
