/*
 * Feeds a RecyclerView grid with BinderPage items, choosing one of four layouts per page type and
 * sizing each cell to the device. Every PageViewHolder it creates shares one MultiSelector, so
 * selection mode and selected positions live in that selector, and the adapter reads them back as
 * pages by indexing into its own list. The list passed to the constructor is kept and later
 * refilled in place by reload.
 */
package com.belrazo.binder.ui.files;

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
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing binder pages in a selectable grid
 */
public class MultiPagesAdapter extends RecyclerView.Adapter<PageViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * PageViewHolder.bind, so a new page layout needs a case in each of these places.
     */
    public final static int ITEM_VIEW_TYPE_MEDIA = 1;
    public final static int ITEM_VIEW_TYPE_IMAGE = 2;
    public final static int ITEM_VIEW_TYPE_WEB = 3;
    public final static int ITEM_VIEW_TYPE_WHITEBOARD = 4;

    private final OnPreviewClickListener previewListener;

    private List<BinderPage> pages;

    private MultiSelector selector = new MultiSelector();

    public MultiPagesAdapter(List<BinderPage> pages,
                             OnPreviewClickListener listener) {
        this.pages = pages;
        this.previewListener = listener;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case ITEM_VIEW_TYPE_MEDIA:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_media, parent, false);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_image, parent, false);
                break;
            case ITEM_VIEW_TYPE_WEB:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_web, parent, false);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_whiteboard, parent, false);
                break;
        }

        applyLayoutParams(parent.getContext(), v);

        PageViewHolder holder = new PageViewHolder(v, selector, previewListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        BinderPage page = pages.get(position);
        holder.bind(page);
    }

    @Override
    public int getItemViewType(int position) {
        BinderPage page = pages.get(position);
        // A null page still gets the image layout, though loadThumbnail then leaves its thumbnail
        // alone.
        return page == null ? ITEM_VIEW_TYPE_IMAGE : getViewType(page);
    }

    public void setSelectable(boolean selectable) {
        if (selector != null && selector.isSelectable() != selectable) {
            // Leaving selection mode clears all selections first, so re-entering it starts with
            // nothing selected; the full data-set notification then rebinds every holder so
            // checkboxes appear or disappear.
            if (!selectable) {
                selector.clearSelections();
            }
            selector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public void selectAll() {
        int count = getItemCount();
        for (int i = 0; i < count; ++i) {
            if (selector != null) {
                // Selection is recorded per position in the shared selector; the id passed comes
                // from getItemId, which this adapter does not override.
                selector.setSelected(i, getItemId(i), true);
            }
        }
    }

    public void reload(List<BinderPage> pages) {
        if (pages == null) {
            return;
        }
        // The list is cleared and refilled rather than replaced, so the object given to the
        // constructor, and anyone else holding it, sees the new pages; a null argument leaves the
        // current pages untouched.
        synchronized (this.pages) {
            this.pages.clear();
            this.pages.addAll(pages);
            MultiPagesAdapter.super.notifyDataSetChanged();
        }
    }

    /**
     * Web and URL pages share the web layout, video, audio and note pages share the media layout,
     * and every other type, unknown ones included, falls back to the image layout.
     */
    private int getViewType(BinderPage page) {
        int type = page.getType();
        switch (type) {
            case Constants.BinderPageType.PAGE_TYPE_WHITEBOARD:
                return ITEM_VIEW_TYPE_WHITEBOARD;

            case Constants.BinderPageType.PAGE_TYPE_WEB:
            case Constants.BinderPageType.PAGE_TYPE_URL:
                return ITEM_VIEW_TYPE_WEB;

            case Constants.BinderPageType.PAGE_TYPE_VIDEO:
            case Constants.BinderPageType.PAGE_TYPE_AUDIO:
            case Constants.BinderPageType.PAGE_TYPE_NOTE:
                return ITEM_VIEW_TYPE_MEDIA;

            default:
                return ITEM_VIEW_TYPE_IMAGE;
        }
    }

    public boolean hasSelectedPages() {
        if (selector != null) {
            List<Integer> list = selector.getSelectedPositions();
            if (list != null && !list.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty list, never null, when nothing is selected; null pages at selected
     * positions are skipped, so the result can be shorter than the selection.
     */
    public List<BinderPage> getSelectedPages() {
        List<BinderPage> list = new ArrayList<>();
        if (selector != null) {
            List<Integer> indexes = selector.getSelectedPositions();
            if (indexes != null) {
                for (Integer index : indexes) {
                    BinderPage page = pages.get(index);
                    if (page != null) {
                        list.add(page);
                    }
                }
            }
        }
        return list;
    }

    private void applyLayoutParams(Context context, View itemView) {
        int itemWidth, itemHeight;

        // Tablet cells are a fixed 196 by 233 units scaled by density, e.g. 392 by 466 pixels at
        // density 2.
        if (AndroidUtils.isTablet(context)) {
            //use fixed width and height for tablet
            itemWidth = (int) (196 * UIDevice.getDensity(context));
            itemHeight = (int) (233 * UIDevice.getDensity(context));
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            int winWidth = dm.widthPixels;

            // Two columns share the screen width minus 40 pixels, and the multiplier is 233/196,
            // so a 1080-pixel-wide screen gives cells 520 wide and 618 high.
            itemWidth = (winWidth - 40) / 2;           // 2 column mode ...
            itemHeight = (int) (itemWidth * 1.1887755F); // keep the ratio 196:233
        }

        GridLayoutManager.LayoutParams itemParams = new GridLayoutManager.LayoutParams(itemWidth, itemHeight);
        itemView.setLayoutParams(itemParams);
    }

    public interface OnPreviewClickListener {

        /**
         * Called from PageViewHolder.onClick: onPreviewSelected with the new selected state when
         * the shared selector handles the tap, and onPreviewClick for ordinary taps.
         */
        void onPreviewSelected(BinderPage page, boolean selected);

        void onPreviewClick(BinderPage page);
    }
}
