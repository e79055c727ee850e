package com.belrazo.binder.ui.provider;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * The host's cloud storages that files can be imported from: their entries, how each shows, and
 * the chooser that picks a file from one.
 */
public interface CloudStorageServiceProvider {
    /**
     * The cloud storage entries that files can be imported from.
     */
    List<FileImportEntry> getExtEntries();

    /**
     * 0 when the provider has no icon for the entry.
     */
    int getIconRes(FileImportEntry entry);

    /**
     * 0 when the provider has no label for the entry.
     */
    int getLabelRes(FileImportEntry entry);

    /**
     * Opens the file chooser of the entry with this id.
     */
    void startFileChooser(FragmentActivity activity, int entryId, Bundle args);
}
