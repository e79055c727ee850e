/*
 * A RecyclerView adapter for the file chooser, listing a binder's folders and files under
 * "Folders" and "Files" section rows. Callers fill items with the add overloads, and each overload
 * inserts its section row the first time it is used. Callers then call sort, which orders the list
 * by FilesAdapter.FILE_COMPARATOR and does a full refresh; add, remove and clear never notify by
 * themselves. getItemViewType sorts rows into section, folder and file types, and
 * onCreateViewHolder inflates the matching layout. Every holder is a list-mode FileViewHolder.
 * Chosen files are kept in selectedFiles, which is separate from the MultiSelector that the
 * holders share.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SelectFilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * These codes share the switch in onCreateViewHolder with the literals 1, 2, 8 and 9, so a new
     * code must avoid those values.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;
    public static final int ITEM_ID_FILES = 2;
    public static final int ITEM_ID_FOLDERS = 1;

    private FilesAdapter.OnFileItemClickListener itemClickListener;
    private List<DecoratedFile> items = new ArrayList<>();
    private MultiSelector selector = new MultiSelector();
    /**
     * Holds only non-folder entries. The same list object is returned to callers, so they see any
     * later change to it.
     */
    private List<DecoratedFile> selectedFiles = new ArrayList<>();
    private final RequestBuilder<Drawable> thumbBuilder;

    /**
     * These fields are static, so building another adapter replaces the section rows that every
     * instance checks with items.contains.
     */
    private static DecoratedFile folderSection;
    private static DecoratedFile fileSection;

    public SelectFilesAdapter(FilesAdapter.OnFileItemClickListener itemClickListener,
                              RequestBuilder<Drawable> thumbBuilder) {
        this.itemClickListener = itemClickListener;
        // The boolean passed to newSection is true for the folder header and false for the file
        // header, and each title comes from a string resource.
        folderSection =
                DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Folders), true);
        fileSection = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Files), false);
        this.thumbBuilder = thumbBuilder;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case 1: // section header
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_file_list_section, parent, false);
                break;
            case 8: // folder tile
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 2: // folder list row
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 9: // file list row
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                setItemSize(parent.getContext(), itemView);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                setItemSize(parent.getContext(), itemView);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                setItemSize(parent.getContext(), itemView);
                break;
            case ITEM_VIEW_TYPE_WEB:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                setItemSize(parent.getContext(), itemView);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                setItemSize(parent.getContext(), itemView);
                break;
            default:
                break;
        }
        // Every view type gets the same holder class, in LIST mode, with the shared selector and
        // click listener.
        FileViewHolder holder = new FileViewHolder(itemView, selector, FilesAdapter.FileViewMode.LIST, false, itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        DecoratedFile file = items.get(position);
        holder.bind(file, position);
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile file = items.get(position);
        // A section row gives 1, a folder gives 2 and any other item gives 9, which pick the
        // section, folder-row and file-row layouts.
        return file.isSection() ? 1 : file.isFolder() ? 2 : 9;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Acts only when the state actually changes. Turning selection off clears the selector first;
     * selectedFiles is not touched. The full refresh redraws every row.
     */
    public void setSelectable(boolean selectable) {
        if (selector != null && selector.isSelectable() != selectable) {
            if (!selectable) {
                selector.clearSelections();
            }
            selector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    /**
     * When selecting, a null wrapper or a null source leaves the list unchanged, and folders and
     * files already present are skipped, so picking the same file twice still leaves one entry.
     * When deselecting, the first match is removed. items.get throws for an out-of-range position.
     */
    public List<DecoratedFile> setSelectedFilesByPosition(int position, boolean selected) {
        DecoratedFile df = items.get(position);
        if (selected) {
            if (df == null || df.getSource() == null) {
                return selectedFiles;
            }
            if (!df.isFolder() && !isSelected(df)) {
                selectedFiles.add(df);
            }
        } else {
            if (isSelected(df)) {
                deselect(df);
            }
        }
        return selectedFiles;
    }

    public List<DecoratedFile> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * A match is the same wrapper or one whose isSame accepts this file's source, so a fresh
     * wrapper of an already chosen entity counts as selected.
     */
    private boolean isSelected(DecoratedFile file) {
        if (selectedFiles != null) {
            for (DecoratedFile df : selectedFiles) {
                if (df == file || df.isSame(file.getSource())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void deselect(DecoratedFile file) {
        if (selectedFiles != null) {
            for (DecoratedFile df : selectedFiles) {
                if (df == file || df.isSame(file.getSource())) {
                    // Returning right after remove stops the for-each iterator from advancing over
                    // the changed list, which would throw ConcurrentModificationException.
                    selectedFiles.remove(df);
                    return;
                }
            }
        }
    }


    public boolean isHeader(int position) {
        DecoratedFile df = items.get(position);
        return df.isSection();
    }

    /**
     * A null or empty list is ignored, so it never clears the current rows. Otherwise the rows are
     * replaced, sorted and fully refreshed.
     */
    public void reload(List<DecoratedFile> files) {
        if (items == null || files == null || files.isEmpty()) {
            return;
        }
        items.clear();
        items.addAll(files);
        Collections.sort(items, FilesAdapter.FILE_COMPARATOR);
        super.notifyDataSetChanged(); // use full refresh mode anyway.
    }

    /**
     * Neither notifies nor empties selectedFiles, so chosen files survive a reload; the caller
     * must trigger a refresh, as sort does.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
        if (selector != null) {
            selector.clearSelections();
        }
    }

    public DecoratedFile getItem(int position) {
        // Returns null for a bad position instead of throwing, unlike onBindViewHolder.
        return items != null && (position >= 0) && (position < items.size()) ? items.get(position) :
                null;
    }

    /**
     * The header is appended before the first folder only, and the final order comes from a later
     * sort.
     */
    public void add(BinderFolder folder) {
        if (!items.contains(folderSection)) {
            items.add(folderSection);
        }
        items.add(DecoratedFile.wrap(folder));
    }

    public void add(BinderFile binderFile) {
        if (!items.contains(fileSection)) {
            items.add(fileSection);
        }
        DecoratedFile file = DecoratedFile.wrap(binderFile);
        items.add(file);
    }

    /**
     * Removes the first row whose source is this very object, compared by identity. The folder
     * header is then dropped once no folder rows remain. No refresh is sent.
     */
    public void remove(BinderFolder file) {
        Iterator<DecoratedFile> itor = items.iterator();
        while (itor.hasNext()) {
            DecoratedFile i = itor.next();
            if (i != null) {
                EntityBase entity = i.getSource();
                if (entity == file) {
                    itor.remove();
                    break;
                }
            }
        }
        if (!hasFolderItems()) {
            items.remove(folderSection);
        }
    }

    public void sort() {
        Collections.sort(items, FilesAdapter.FILE_COMPARATOR);
        super.notifyDataSetChanged(); // use full refresh mode anyway.
    }

    /**
     * The height is the thumbnail size's second entry times the screen density, truncated to an
     * int; for example 90 × 1.75 = 157.5 becomes 157 px. The width fills the parent.
     */
    private void setItemSize(Context context, View itemView) {
        int height;
        float density = UIDevice.getDensity(context);
        if (AndroidUtils.isTablet(context)) { // tablet
            height = (int) (AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] * density);
        } else { // phone
            height = (int) (AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1] * density);
        }
        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private boolean hasFolderItems() {
        boolean hasFolder = false;
        for (DecoratedFile df : items) {
            // Section rows are skipped so that a header alone never counts as a folder.
            if (df != null && df.isFolder() && !df.isSection()) {
                hasFolder = true;
                break;
            }
        }
        return hasFolder;
    }
}
