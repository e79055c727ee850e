package com.belrazo.binder.ui.adapter;

import android.content.Context;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

/**
 * The entries of one folder level of a file browser, with the folder they are in and its name.
 */
public abstract class FileBrowserAdapter<T> extends EnhancedArrayAdapter<T> {
    /**
     * The folder whose entries are listed; null until it is set.
     */
    private T folderEntry;
    /**
     * The folder's name, set separately from folderEntry and never derived from it.
     */
    private String entryName;

    public FileBrowserAdapter(Context context) {
        super(context);
    }

    public T getFolderEntry() {
        return folderEntry;
    }

    public void setFolderEntry(T folderEntry) {
        this.folderEntry = folderEntry;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }
}
