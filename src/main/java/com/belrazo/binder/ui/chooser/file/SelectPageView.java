package com.belrazo.binder.ui.chooser.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The page chooser: shows the current folder's folders and files.
 */
public interface SelectPageView extends MvpView {
    /**
     * Folders and files are passed as separate lists.
     */
    void setListItems(List<BinderFolder> folders, List<BinderFile> files);

    /**
     * Closes the chooser.
     */
    void closeView();
}
