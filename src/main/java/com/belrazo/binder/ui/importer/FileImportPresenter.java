/*
 * Contract for the import presenter, which drives a FileImportView and takes no setup data. The
 * numeric ids below are shared by the presenter, the fragment and the entry listener.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface FileImportPresenter extends MvpPresenter<FileImportView, Void> {

    /**
     * The ID constants.
     */
    public int ENTRY_ID_INVALID = -1;
    public int ENTRY_ID_NOTE = 0;
    public int ENTRY_ID_WHITEBOARD = 1;
    public int ENTRY_ID_LOCAL_SD = 2;
    public int ENTRY_ID_GALLERY = 3;
    public int ENTRY_ID_CAMERA = 4;
    public int ENTRY_ID_WEB = 5;
    public int ENTRY_ID_DESKTOP = 6;
    public int ENTRY_ID_GEO_LOCATION = 7;
    public int ENTRY_ID_BINDER_PAGE = 8;
    public int ENTRY_ID_DROPBOX = 9;
    public int ENTRY_ID_KUAIPAN = 10;
    public int ENTRY_ID_GDRIVE = 11;
    /**
     * Ids 12 to 15 are produced only by the fragment's gallery and camera popup menus, not by grid
     * entries.
     */
    public int ENTRY_ID_CHOOSE_PHOTO = 12;
    public int ENTRY_ID_CHOOSE_VIDEO = 13;
    public int ENTRY_ID_TAKE_PHOTO = 14;
    public int ENTRY_ID_TAKE_VIDEO = 15;
    public int ENTRY_ID_MORE = 17;
}
