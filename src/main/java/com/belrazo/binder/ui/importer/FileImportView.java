package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;
import java.util.List;

/**
 * The screen that FileImportPresenterImpl drives.
 */
public interface FileImportView extends MvpView {
    /**
     * Called by the presenter with the entries the screen lists.
     */
    void setListItems(List<FileImportEntry> entries);
}
