package com.belrazo.binder.ui.webnote;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Saves a written web note (an html file) into the binder.
 */
public interface WEditorPresenter extends MvpPresenter<WEditorView, UserBinder> {
    /**
     * Saves the html file at path into parent under fileName. path must not be null.
     */
    void createWebFile(BinderFolder parent, @NonNull String path, String fileName, int width, int height,
                       String thumbnailPath);
}
