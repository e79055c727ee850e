package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFolder;

/**
 * Gives the file list's current folder (null at the binder's root).
 */
public interface FilesDataProvider {
    BinderFolder getCurrentFolder();
}
