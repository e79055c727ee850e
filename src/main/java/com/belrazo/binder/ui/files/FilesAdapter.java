/*
 * Holds the ordered list of DecoratedFile entries shown in a RecyclerView, with a Folders and a
 * Files section header, and maps each entry to a layout by its kind and the view mode. Callers
 * add, update or remove entries and then call sort or reload, which order the list as folder
 * header, folders, file header, files and refresh the view. One MultiSelector is shared with every
 * holder, so the selection queries here read the same state that holders change on tap. groupIds,
 * a list of multi-page file ids built during binding, gives each group tile its color by index.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    public static final int ITEM_ID_FOLDERS = 1;
    public static final int ITEM_ID_FILES = 2;
    public static final int ITEM_ID_FOLDER = 3;
    public static final int ITEM_ID_FILE = 4;

    /**
     * View types for tile-mode files. The values 1, 2, 8 and 9 are used directly for headers, list
     * folders, tile folders and list files, so new types must avoid them.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;

    /**
     * These are static, so every adapter instance shares the headers built by the latest
     * constructor; add and remove locate them with contains and remove.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;

    private final FilesAdapter.OnFileItemClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;

    private List<DecoratedFile> items = new ArrayList<DecoratedFile>();

    private FileViewMode viewMode = FileViewMode.LIST;
    private MultiSelector selector = new MultiSelector();

    /**
     * Ids of files with more than one page, in list order. The list is rebuilt on the first bind
     * after it is cleared, and an id's index picks its group color.
     */
    private List<String> groupIds = new ArrayList<>();

    public enum FileViewMode {
        TILE, LIST
    }

    /**
     * Orders the list as folder header, folders, file header, files. Entries of the same kind
     * compare equal, so the stable Collections.sort keeps their existing relative order. For
     * example, [file A, folder B, Files header, Folders header] sorts to [Folders header, folder
     * B, Files header, file A].
     */
    public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile f1, DecoratedFile f2) {
            return compareFiles(f1, f2);
        }

        public int compareFiles(DecoratedFile f1, DecoratedFile f2) {
            // -1 is the default and the branches below only raise it, so a folder header as f1
            // always sorts first.
            int result = -1;

            // A file header sorts after any section or folder and before files.
            if (f1.isSection()) {
                if (!f1.isFolder()) {
                    if (f2.isSection()) {
                        result = 1;
                    } else if (f2.isFolder()) {
                        result = 1;
                    }
                }
            } else if (f2.isSection()) {
                if (f2.isFolder()) {
                    result = 1;
                } else if (!f1.isSection() && !f1.isFolder()) {
                    result = 1;
                }
            } else if (f1.isFolder()) {
                if (f2.isFolder()) {
                    result = 0;
                }
            } else {
                result = f2.isFolder() ? 1 : 0;
            }

            return result;
        }
    };

    public FilesAdapter(OnFileItemClickListener listener,
                        View.OnCreateContextMenuListener contextMenuListener) {
        this.itemClickListener = listener;
        this.contextMenuListener = contextMenuListener;

        // Each construction rebuilds both headers with localized titles, replacing the static
        // ones.
        folderHeader = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Folders), true);
        fileHeader = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Files), false);

        // Ids are not stable, so RecyclerView cannot match items by id across notifyDataSetChanged
        // calls.
        super.setHasStableIds(false);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only tile file types get the fixed grid size from applyItemLayout; headers and list
        // items keep the layout params they were inflated with.
        View view = null;
        switch (viewType) {
            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_media_file, parent, false);
                applyItemLayout(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_image_file, parent, false);
                applyItemLayout(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_web_file, parent, false);
                applyItemLayout(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyItemLayout(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyItemLayout(parent.getContext(), view);
                break;
            case 1:
                // section header
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_file_list_section, parent, false);
                break;
            case 2:
                // folder in list mode
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 8:
                // folder in tile mode
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 9:
                // file in list mode
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            default:
                break;
        }
        // The holder keeps the adapter's view mode as of its creation and shares the adapter's
        // selector.
        FileViewHolder holder = new FileViewHolder(view, this.selector, this.viewMode,
                itemClickListener, this.contextMenuListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        if (items == null)
            return;

        DecoratedFile file = items.get(position);
        if (file == null)
            return;

        // bind runs first, and the group subtitle below then overwrites what bind left.
        holder.bind(file, position);

        int viewType = holder.getItemViewType();

        // Rebuilt from the whole list on the first bind after construction, reload or sort; it
        // follows item order, so group colors follow position.
        if (groupIds.isEmpty()) {
            for (DecoratedFile f : items) {
                EntityBase obj = f.getSource();
                if (obj instanceof BinderFile) {
                    BinderFile fg = (BinderFile) obj;
                    if (fg.getPageCount() > 1) {
                        groupIds.add(fg.getId());
                    }
                }
            }
        }

        // The group subtitle is the formatted size, then '・', then the localized page-count text.
        // When only one of the two exists, it appears without the separator.
        if (viewType == ITEM_VIEW_TYPE_GROUP) {
            EntityBase src = file.getSource();
            if (src instanceof BinderFile) {
                StringBuffer buf = new StringBuffer();
                BinderResource res = ((BinderFile) src).getOriginalResource();
                if (res != null) {
                    buf.append(Formatter.formatFileSize(ApplicationDelegate.getContext(), res.getContentLength()));
                }
                int count = pageCountOf((BinderFile) src);
                if (count > 1) {
                    if (buf.length() > 0)
                        buf.append("・");
                    buf.append(ApplicationDelegate.getString(R.string._Pages, count));
                }
                holder.setSubtitle(buf.toString());

                // The group's index in groupIds selects its color through setGroupBackgroundColor.
                int index = groupIds.indexOf(((BinderFile) src).getId());
                if (index != -1) {
                    holder.setGroupBackgroundColor(index);
                }
            }
        }
    }

    /**
     * Sections map to 1 in both modes, folders to 2 in list mode and 8 in tile mode, and every
     * non-folder in list mode to 9. In tile mode a file with more than one page is a group;
     * otherwise the first page, or the page itself, picks the type, and no page at all falls back
     * to the image tile.
     */
    @Override
    public int getItemViewType(int position) {
        DecoratedFile f = items.get(position);

        if (f.isSection()) {
            return 1;
        }

        if (f.isFolder()) {
            return viewMode == FileViewMode.LIST ? 2 : 8;
        }

        if (viewMode == FileViewMode.LIST) {
            return 9;
        }

        BinderPage page = null;
        EntityBase source = f.getSource();
        if (source instanceof BinderFile) {
            if (pageCountOf((BinderFile) source) > 1) {
                return ITEM_VIEW_TYPE_GROUP;
            }
            page = ((BinderFile) source).getFirstPage();
        } else if (source instanceof BinderPage) {
            page = (BinderPage) source;
        }
        return page == null ? ITEM_VIEW_TYPE_IMAGE : viewTypeForPage(page);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A linear search with isSame; returns null when the file is not in the list.
     */
    public DecoratedFile getItem(BinderFile pageGroup) {
        for (DecoratedFile file : items) {
            if (file.isSame(pageGroup))
                return file;
        }
        return null;
    }

    /**
     * Changing the mode rebinds everything, because view types depend on the mode.
     */
    public void setFileViewMode(FileViewMode mode){
        if (this.viewMode == mode)
            return;
        this.viewMode = mode;
        super.notifyDataSetChanged();
    }

    /**
     * Does nothing when the value is unchanged; leaving selection mode clears the selections
     * first.
     */
    public void setSelectable(boolean newValue) {

        if (selector == null)
            return;
        if (this.selector.isSelectable() == newValue)
            return;
        if (!newValue)
            this.selector.clearSelections();
        this.selector.setSelectable(newValue);

        super.notifyDataSetChanged();
    }

    /**
     * Marks only items whose progress is done, matching bind, which hides checkboxes while
     * progress runs. No notify call is made here.
     */
    public void selectAll() {

        int total = getItemCount();
        for (int i = 0; i < total; i++) {

            if (this.selector != null && getItem(i).isProgressDone())
                this.selector.setSelected(i, getItemId(i), true);
        }
    }

    public boolean hasSelectedItems() {

        if (this.selector != null) {

            List<Integer> positions = this.selector.getSelectedPositions();
            return (positions != null && !positions.isEmpty());
        } else
            return false;
    }

    /**
     * Folders and section headers are skipped; every remaining source is cast to BinderFile.
     */
    public List<BinderFile> getSelectedFiles() {
        List<BinderFile> files = new ArrayList<BinderFile>();
        if (this.selector != null) {

            List<Integer> positions = this.selector.getSelectedPositions();
            if (positions != null) {

                for (int pos : positions) {
                    DecoratedFile file = items.get(pos);
                    if (!file.isFolder() && !file.isSection())
                        files.add((BinderFile) file.getSource());
                }
            }
        }
        return files;
    }

    /**
     * Uses the last entry of getSelectedPositions and returns null if that entry is a folder or
     * header.
     */
    public BinderFile getLastSelectedFile() {
        if (selector != null && items != null) {
            List<Integer> positions = this.selector.getSelectedPositions();
            if (positions != null && !positions.isEmpty()) {
                Integer lastIndex = positions.get(positions.size() - 1);
                if (lastIndex.intValue() != RecyclerView.NO_POSITION) {
                    DecoratedFile file = items.get(lastIndex);
                    if (!file.isFolder() && !file.isSection())
                        return (BinderFile) file.getSource();
                }
            }
        }
        return null;
    }

    /**
     * Returns the entry directly after currentPage only if it is a file; a following folder, a
     * header or the end of the list gives null, with no skipping ahead.
     */
    public BinderFile getNextFile(BinderFile currentPage) {
        if (currentPage != null && items != null) {
            DecoratedFile currentFile = getItem(currentPage);
            if (currentFile != null) {
                int currentPageIndex = items.indexOf(currentFile);
                if (currentPageIndex + 1 < items.size()) {
                    DecoratedFile nextFile = items.get(currentPageIndex + 1);
                    if (nextFile != null && !nextFile.isFolder() && !nextFile.isSection())
                        return (BinderFile)nextFile.getSource();
                }
            }

        }
        return null;
    }

    /**
     * Positions past the end count as non-headers.
     */
    public boolean isHeader(int position) {
        if (position >= items.size()) {
            return false;
        }
        DecoratedFile f = items.get(position);

        return (f.isSection());
    }

    /**
     * A null or empty list is ignored and the current items stay. Otherwise the items are replaced
     * and sorted, and groupIds is reset to be rebuilt on the next bind.
     */
    public void reload(List<DecoratedFile> files) {
        if (this.items == null || files == null || files.isEmpty())
            return;

        this.items.clear();
        this.items.addAll(files);
        groupIds.clear();

        Collections.sort(this.items, FILE_COMPARATOR);

        super.notifyDataSetChanged();
    }

    public void clear() {
        if (this.items != null)
            this.items.clear();
    }

    /**
     * Checks bounds and returns null instead of throwing.
     */
    public DecoratedFile getItem(int position) {
        return (this.items != null && position >= 0 && position < this.items.size()) ? this.items.get(position) : null;
    }

    /**
     * Appends the folder header once, then the folder at the end, without sorting or notifying;
     * sort() puts both in order and refreshes.
     */
    public void add(BinderFolder folder) {
        if (!this.items.contains(FilesAdapter.folderHeader))
            this.items.add(FilesAdapter.folderHeader);
        this.items.add(DecoratedFile.wrap(folder));
    }


    /**
     * Removes the first matching entry, then drops the folder header once no folders remain.
     */
    public void remove(BinderFolder folder) {
        Iterator<DecoratedFile> itor = this.items.iterator();
        while (itor.hasNext()) {
            DecoratedFile item = itor.next();
            if (item != null && item.isSame(folder)) {
                itor.remove();
                break;
            }
        }

        if (!hasFolders()) {
            this.items.remove(FilesAdapter.folderHeader);
        }

    }

    /**
     * Follows the same append rule as add(BinderFolder); the returned wrapper is the entry now
     * held in items.
     */
    public DecoratedFile add(BinderFile file) {

        if (!this.items.contains(FilesAdapter.fileHeader))
            this.items.add(FilesAdapter.fileHeader);

        DecoratedFile wrapper = DecoratedFile.wrap(file);
        this.items.add(wrapper);

        return wrapper;
    }

    /**
     * Only refreshes; the folder entry itself is not looked up.
     */
    public void update(BinderFolder folder) {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the existing wrapper for file, or null if it is absent; the whole list is refreshed
     * either way.
     */
    public DecoratedFile update(BinderFile file) {
        DecoratedFile wrapper = null;
        Iterator<DecoratedFile> itor = this.items.iterator();
        while (itor.hasNext()) {
            DecoratedFile item = itor.next();
            if (item != null && item.isSame(file)) {
                wrapper = item;
                break;
            }
        }


        super.notifyDataSetChanged();

        return wrapper;
    }


    /**
     * Also drops the file's id from groupIds, so the indices of later groups shift down by one and
     * they take the previous color in the cycle.
     */
    public void remove(BinderFile file) {

        Iterator<DecoratedFile> itor = this.items.iterator();
        while (itor.hasNext()) {
            DecoratedFile item = itor.next();
            if (item != null && item.isSame(file)) {
                itor.remove();

                groupIds.remove(file.getId());

                break;
            }
        }

        if (!hasFiles()) {
            this.items.remove(FilesAdapter.fileHeader);
        }
    }

    /**
     * groupIds is cleared so that colors are reassigned in the new order on the next bind.
     */
    public void sort() {
        Collections.sort(this.items, FILE_COMPARATOR);

        groupIds.clear();

        super.notifyDataSetChanged();
    }

    /**
     * Sections are excluded, so a header on its own does not count.
     */
    private boolean hasFolders() {

        for (DecoratedFile f : items) {
            if (f != null && f.isFolder() && !f.isSection())
                return true;
        }
        return false;
    }

    public boolean hasFiles() {

        if (items != null) {
            for (DecoratedFile f : items) {
                if (f != null && !f.isFolder() && !f.isSection())
                    return true;
            }
        }
        return false;
    }

    /**
     * Gives tile items a fixed pixel size; for example, a tablet at density 2.0 gets 392 by 466
     * px.
     */
    private void applyItemLayout(Context context, View itemView) {

        int width = 0;
        int height = 0;

        // Tablets use a width of 196 dp and a height of 233 dp, both scaled to pixels.
        if (AndroidUtils.isTablet(context)) {

            width = (int) (196 * UIDevice.getDensity(context));
            height = (int) (233 * UIDevice.getDensity(context));

        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            int screenWidth = metrics.widthPixels;

            // Two columns with 40 px of spacing taken off. For example, 1080 px wide gives (1080 -
            // 40) / 2 = 520 px and a height of 520 * 1.1887755 ≈ 618 px. The factor equals 233 /
            // 196, so phone tiles keep the tablet aspect ratio.
            width = (screenWidth - 10 * 4) / 2;
            height = (int) (width * 1.1887755F);
        }

        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(width, height));

    }

    /**
     * A null file counts as zero pages.
     */
    private int pageCountOf(BinderFile file) {
        return file == null ? 0 : file.getPageCount();
    }

    /**
     * Video, audio and note pages share the media layout, web and URL pages share the web layout,
     * and any other type gets the image layout.
     */
    private int viewTypeForPage(BinderPage page) {
        int viewType = -1;
        switch (page.getType()) {
            case Constants.BinderPageType.PAGE_TYPE_WHITEBOARD:
                viewType = ITEM_VIEW_TYPE_WHITEBOARD;
                break;
            case Constants.BinderPageType.PAGE_TYPE_VIDEO:
            case Constants.BinderPageType.PAGE_TYPE_AUDIO:
            case Constants.BinderPageType.PAGE_TYPE_NOTE:
                viewType = ITEM_VIEW_TYPE_MEDIA;
                break;
            case Constants.BinderPageType.PAGE_TYPE_WEB:
            case Constants.BinderPageType.PAGE_TYPE_URL:
                viewType = ITEM_VIEW_TYPE_WEB;
                break;
            default:
                viewType = ITEM_VIEW_TYPE_IMAGE;
                break;
        }

        return viewType;
    }

    /**
     * Called from FileViewHolder.onClick. A cell click opens the item, an info click comes from
     * the info button, and a selection call reports a tap taken by selection mode along with the
     * new state.
     */
    public interface OnFileItemClickListener {
        void onFileCellClick(View view, int position, long itemId);

        void onFileInfoClick(View view, int position, long itemId);

        void onFileCellSelected(View v, int position, long id, boolean isSelected);
    }
}
