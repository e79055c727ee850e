/*
 * Backs a RecyclerView that lists a binder's folders and files under two section headers, for
 * choosing where to put something. Callers fill it with clear and add, which append a Folders or
 * Files header the first time that kind appears. They then call sort, which orders everything with
 * the shared file comparator and refreshes the view. Every row's FileViewHolder shares one
 * MultiSelector, and getSelectedItems maps its selected positions back to the underlying folders
 * and files.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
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

public class SelectFolderAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Fixed ids for the two section headers; getItemId returns them so each header keeps one
     * identity across reloads.
     */
    public static final int ITEM_ID_FOLDERS = 1;
    public static final int ITEM_ID_FILES = 2;
    public static final int ITEM_ID_FOLDER = 3;
    public static final int ITEM_ID_FILE = 4;

    public static final int ITEM_VIEW_TYPE_GROUP = 7;
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;

    /**
     * Static, so every instance shares the two headers and each new adapter replaces them; add and
     * remove find a header through List.contains and List.remove, which compare with equals.
     */
    private static DecoratedFile folderSection;
    private static DecoratedFile fileSection;
    private List<DecoratedFile> items = new ArrayList<DecoratedFile>();
    private FilesAdapter.OnFileItemClickListener itemClickListener;

    private MultiSelector selector = new MultiSelector();

    public SelectFolderAdapter(FilesAdapter.OnFileItemClickListener listener) {
        itemClickListener = listener;
        folderSection = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Folders), true);
        fileSection = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Files), false);
        // Stable ids let RecyclerView track rows by id across notifyDataSetChanged calls.
        super.setHasStableIds(true);
    }

    // View types: 1 section header, 2 folder row, 8 folder tile, 9 file row; 3-7 thumbnail tiles
    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_file_list_section, parent, false);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;

            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyThumbnailSize(parent.getContext(), view);
                break;

            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyThumbnailSize(parent.getContext(), view);
                break;

            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyThumbnailSize(parent.getContext(), view);
                break;

            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyThumbnailSize(parent.getContext(), view);
                break;

            case ITEM_VIEW_TYPE_GROUP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyThumbnailSize(parent.getContext(), view);
                break;

            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;

            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            default:
                break;
        }

        // Every holder shares the adapter's single MultiSelector and is built in list mode
        // whatever the view type, so selection state is held here rather than in the rows.
        FileViewHolder holder = new FileViewHolder(view, selector, FilesAdapter.FileViewMode.LIST, false, false, itemClickListener);

        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        DecoratedFile file = items.get(position);
        holder.bind(file, position);
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile f = items.get(position);
        // Only three types come out: 1 for a header, 2 for a folder row, 9 for a file row; the
        // thumbnail and tile cases in onCreateViewHolder are never chosen by this method.
        return f.isSection() ? 1 : f.isFolder() ? 2 : 9;
    }

    @Override
    public long getItemId(int position) {
        if (items == null) {
            return super.getItemId(position);
        } else {
            DecoratedFile f = items.get(position);
            // Headers get 1 or 2 depending on whether the section answers isFolder; every other
            // row uses the base adapter's id.
            return f.isSection() ? (f.isFolder() ? ITEM_ID_FOLDERS : ITEM_ID_FILES) : super.getItemId(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectable(boolean newValue) {
        // Does nothing when the mode is unchanged; switching off clears selections first, and the
        // full refresh makes every row bind again in the new mode.
        if (selector == null || selector.isSelectable() == newValue) {
            return;
        }

        if (!newValue) {
            selector.clearSelections();
        }

        selector.setSelectable(newValue);
        super.notifyDataSetChanged();
    }

    /**
     * Returns a two-element array: index 0 holds the selected files and index 1 the selected
     * folders, both empty when nothing is selected. Selected positions are read as indexes into
     * items in their current order.
     */
    public List[] getSelectedItems() {
        List<BinderFile> files = new ArrayList<>();
        List<BinderFolder> folders = new ArrayList<>();
        if (selector != null) {
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null) {
                for (int pos : positions) {
                    DecoratedFile file = items.get(pos);
                    if (file.isFolder()) {
                        folders.add((BinderFolder) file.getSource());
                    } else {
                        files.add((BinderFile) file.getSource());
                    }
                }
            }
        }
        return new List[]{files, folders};
    }

    public boolean isHeader(int position) {
        DecoratedFile f = items.get(position);
        return f.isSection();
    }

    public void reload(List<DecoratedFile> files) {
        // A null or empty input is ignored instead of clearing the list, so reload cannot empty
        // the adapter.
        if (items == null || files == null || files.isEmpty()) {
            return;
        }
        items.clear();
        items.addAll(files);
        Collections.sort(items, FilesAdapter.FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView; callers follow it with add and sort, and sort does the
     * refresh.
     */
    public void clear() {
        if (items == null) {
            return;
        }
        items.clear();
    }

    public DecoratedFile getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Appends without sorting or notifying; the header is added only before the first folder, and
     * where it ends up depends on a later sort.
     */
    public void add(BinderFolder folder) {
        if (!items.contains(folderSection)) {
            items.add(folderSection);
        }
        items.add(DecoratedFile.wrap(folder));
    }

    public void add(BinderFile file) {
        if (!items.contains(fileSection)) {
            items.add(fileSection);
        }
        items.add(DecoratedFile.wrap(file));
    }

    /**
     * Matches by reference to the wrapped source and drops only the first match; afterwards the
     * Folders header goes if no real folder row is left. No notification is sent.
     */
    public void remove(BinderFolder folder) {
        Iterator<DecoratedFile> itor = items.iterator();
        while (itor.hasNext()) {
            DecoratedFile i = itor.next();
            if (i != null && i.getSource() == folder) {
                itor.remove();
                break;
            }
        }
        if (!hasFolders()) {
            items.remove(folderSection);
        }
    }

    public void sort() {
        Collections.sort(items, FilesAdapter.FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    /**
     * Header rows are skipped, so a header on its own never counts as a folder.
     */
    private boolean hasFolders() {
        for (DecoratedFile f : items) {
            if (f != null && f.isFolder() && !f.isSection()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets height only: element 1 of the tablet or phone thumbnail size, scaled by screen density
     * and truncated to int; e.g. 120 at density 2.0 gives 240 pixels. Width fills the parent.
     */
    private void applyThumbnailSize(Context context, View itemView) {
        float density = UIDevice.getDensity(context);
        int height;
        if (AndroidUtils.isTablet(context)) {
            height = (int) (AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] * density);
        } else {
            height = (int) (AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1] * density);
        }
        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
