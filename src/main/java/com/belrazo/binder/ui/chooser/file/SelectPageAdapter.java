/*
 * RecyclerView adapter that shows a binder folder's folders and files as a grid, each group under
 * a section header. Items are appended with add, which inserts a group's header in front of its
 * first member, and sort then orders them as Folders header, folders, Files header, files.
 * getItemViewType picks a layout per item, header, folder tile, or for a file a type from its
 * first page, and the four file layouts get sizes computed from the device. isHeader lets the grid
 * make headers span a row, and stable ids come from entity sequence numbers.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectPageAdapter extends RecyclerView.Adapter<PageSelectViewHolder> {

    /**
     * Fixed ids that getItemId returns for the two section headers.
     */
    public static final int ITEM_ID_FOLDERS = 1;
    public static final int ITEM_ID_FILES = 2;

    /**
     * View types returned by getItemViewType and inflated in onCreateViewHolder.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 1;
    public static final int ITEM_VIEW_TYPE_IMAGE = 2;
    public static final int ITEM_VIEW_TYPE_WEB = 3;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 4;
    public static final int ITEM_VIEW_TYPE_HEADER = 5;
    public static final int ITEM_VIEW_TYPE_FOLDER_SMALL = 6;

    private final OnPreviewClickListener previewClickListener;
    private final FilesAdapter.OnFileItemClickListener fileItemClickListener;
    private List<DecoratedFile> items = new ArrayList<>();
    /**
     * Passed to every holder; selection is turned off in the constructor.
     */
    private MultiSelector selector = new MultiSelector();

    /**
     * Static, so each new adapter replaces them for all instances; add, onBindViewHolder and
     * clear-and-refill rely on finding these exact headers in items through contains and indexOf.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;

    public SelectPageAdapter(OnPreviewClickListener previewClickListener, FilesAdapter.OnFileItemClickListener listener) {
        this.previewClickListener = previewClickListener;
        this.fileItemClickListener = listener;

        selector.setSelectable(false);
        // The two headers are told apart by isFolder() in getItemId and in the comparator's rank.
        folderHeader = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Folders), true);
        fileHeader = DecoratedFile.newSection(ApplicationDelegate.getString(R.string.Files), false);

        // Stable ids let RecyclerView match items across notifyDataSetChanged by getItemId.
        super.setHasStableIds(true);
    }

    /**
     * Used by the fragment's span lookup; position must be in range, as List.get throws otherwise.
     */
    public boolean isHeader(int position) {
        DecoratedFile item = items.get(position);
        return item.isSection();
    }

    @Override
    public PageSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Only the four file layouts are sized by applyItemLayoutParams; header and folder tile
        // keep their inflated layout params.
        switch (viewType) {
            case SelectPageAdapter.ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.page_grid_item_media, parent, false);
                applyItemLayoutParams(parent.getContext(), view);
                break;
            case SelectPageAdapter.ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.page_grid_item_image, parent, false);
                applyItemLayoutParams(parent.getContext(), view);
                break;
            case SelectPageAdapter.ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.page_grid_item_web, parent, false);
                applyItemLayoutParams(parent.getContext(), view);
                break;
            case SelectPageAdapter.ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.page_grid_item_whiteboard, parent, false);
                applyItemLayoutParams(parent.getContext(), view);
                break;
            case SelectPageAdapter.ITEM_VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_file_list_section, parent, false);
                break;
            case SelectPageAdapter.ITEM_VIEW_TYPE_FOLDER_SMALL:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
        }

        PageSelectViewHolder holder = new PageSelectViewHolder(view, selector, previewClickListener, fileItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(PageSelectViewHolder holder, int position) {
        DecoratedFile item = items.get(position);
        holder.bind(item);
        // Numbers count from the Files header: with the header at index 4, the file at index 5
        // gets number 1; folders get none.
        if(!item.isFolder()) {
            int fileHeaderPosition = items.indexOf(fileHeader);
            if(fileHeaderPosition != -1) {
                holder.setPageNumber(position - fileHeaderPosition);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile page = items.get(position);
        // A null entry is shown with the image layout.
        if (page == null) {
            return SelectPageAdapter.ITEM_VIEW_TYPE_IMAGE;
        } else if(page.isSection()) {
            return SelectPageAdapter.ITEM_VIEW_TYPE_HEADER;
        } else if(page.isFolder()) {
            return SelectPageAdapter.ITEM_VIEW_TYPE_FOLDER_SMALL;
        } else {
            // A non-folder whose source is not a BinderFile falls through to the image type.
            EntityBase source = page.getSource();
            if(source instanceof BinderFile) {
                return getViewTypeForFile((BinderFile)source);
            }
        }
        return SelectPageAdapter.ITEM_VIEW_TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The header goes in only before the first folder; if files were added earlier it lands after
     * them, and sort moves it into place, so callers add everything and then sort.
     */
    public void add(BinderFolder file) {
        if(!items.contains(folderHeader)) {
            items.add(folderHeader);
        }
        items.add(DecoratedFile.wrap(file));
    }

    public void add(BinderFile file) {
        if(!items.contains(fileHeader)) {
            items.add(fileHeader);
        }
        items.add(DecoratedFile.wrap(file));
    }


    @Override
    public long getItemId(int position) {
        if (items == null)
            return super.getItemId(position);

        DecoratedFile item = items.get(position);
        // Headers get the fixed ids 1 and 2 instead of a sequence number.
        if(item.isSection()) {
            return item.isFolder() ? ITEM_ID_FOLDERS : ITEM_ID_FILES;
        }

        // Other items use their entity's sequence number; any other source falls back to
        // RecyclerView's default, NO_ID.
        EntityBase src = item.getSource();
        long id;
        if (src instanceof BinderFolder) {
            id = ((BinderFolder) src).getSequence();
        } else if (src instanceof BinderFile) {
            id = ((BinderFile) src).getSequence();
        } else if (src instanceof BinderPage) {
            id = ((BinderPage) src).getSequence();
        } else {
            id = super.getItemId(position);
        }

        return id;
    }

    public void clear() {
        // Does not notify; the refill ends with sort, which notifies.
        if (items != null)
            items.clear();
    }

    public DecoratedFile getItem(int position) {
        // Returns null for any position outside the list instead of throwing.
        return (items == null || position < 0 || position >= items.size()) ? null
                : items.get(position);
    }

    public void sort() {
        // One full notify after reordering; setListItems calls this once after all adds.
        Collections.sort(items, itemComparator);
        super.notifyDataSetChanged();
    }

    private Comparator<DecoratedFile> itemComparator = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile lhs, DecoratedFile rhs) {
            return compareItems(lhs, rhs);
        }

        public int compareItems(DecoratedFile lhs, DecoratedFile rhs) {


            // Puts the Folders header first and the Files header ahead of files but after folders.
            // Two items of the same kind compare as 0, so they keep their added order.
            int l = rank(lhs);
            int r = rank(rhs);
            return l < r ? -1 : (l == r ? 0 : 1);
        }

        // Ranks run 0 to 3; for the Files header (2) against a folder (1), compare returns 1, so
        // the header sorts after folders.
        private int rank(DecoratedFile item) {
            if (item.isSection()) {
                return item.isFolder() ? 0 : 2;
            }
            return item.isFolder() ? 1 : 3;
        }
    };

    // Maps the type of the file's first page to a view type
    private int getViewTypeForFile(BinderFile file) {
        // A file without a first page, or with an unlisted page type, gets the image layout.
        BinderPage page = file.getFirstPage();
        if (page != null) {
            int type = page.getType();
            switch (type) {
                case Constants.BinderPageType.PAGE_TYPE_VIDEO:
                case Constants.BinderPageType.PAGE_TYPE_AUDIO:
                case Constants.BinderPageType.PAGE_TYPE_NOTE:
                    return SelectPageAdapter.ITEM_VIEW_TYPE_MEDIA;
                case Constants.BinderPageType.PAGE_TYPE_WHITEBOARD:
                    return SelectPageAdapter.ITEM_VIEW_TYPE_WHITEBOARD;
                case Constants.BinderPageType.PAGE_TYPE_WEB:
                case Constants.BinderPageType.PAGE_TYPE_URL:
                    return SelectPageAdapter.ITEM_VIEW_TYPE_WEB;
                default:
                    return SelectPageAdapter.ITEM_VIEW_TYPE_IMAGE;
            }
        }
        return SelectPageAdapter.ITEM_VIEW_TYPE_IMAGE;
    }

    /**
     * Sizes are raw pixels: tablets get 196 by 233, phones two tiles across with the same 233/196
     * ratio, e.g. a 1080 wide screen gives (1080 - 40) / 2 = 520 wide and (int)(520 × 1.1887755) =
     * 618 high.
     */
    private void applyItemLayoutParams(Context context, View itemView) {
        int width;
        int height = 0;
        if (AndroidUtils.isTablet(context)) {
            width = 196;
            height = 233;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int margin = 40;
            width = (screenWidth - margin) / 2;
            height = (int) (width * 1.1887755F);
        }

        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(width, height));
    }

    /**
     * Implemented by the fragment and handed to every holder.
     */
    public interface OnPreviewClickListener {
        void onPreviewClick(DecoratedFile preview);
    }

}
