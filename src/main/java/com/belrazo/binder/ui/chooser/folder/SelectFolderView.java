package com.belrazo.binder.ui.chooser.folder;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The destination folder chooser: browses a binder's folders.
 */
public interface SelectFolderView extends MvpView {
    /**
     * Moves the chooser into folder.
     */
    void navigateTo(BinderFolder folder);

    void setListItems(List<BinderFolder> folders, List<BinderFile> files);

    /**
     * Gets a folder both as it was and as it is now.
     */
    void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder);

    void loadFiles(BinderFolder folder);

    /**
     * Gets folders to add to those shown.
     */
    void notifyFolderItemsAdded(List<BinderFolder> list);
}
