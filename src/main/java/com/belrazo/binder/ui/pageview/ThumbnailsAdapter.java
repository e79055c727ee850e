/*
 * Adapter for the horizontal thumbnail strip of pages and files. reload replaces the whole item
 * list with a single change notification. bindView shows a page thumbnail, a blank white tile, or
 * a loading spinner depending on the item. It also paints a coloured marker on items that share an
 * id with a neighbour. Which ids form groups is learned while rows are bound and kept in groupIds,
 * and an id's position there picks its colour.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThumbnailsAdapter extends EnhancedArrayAdapter<EntityBase> {

    private static Logger logger = LoggerFactory.getLogger(ThumbnailsAdapter.class);
    /**
     * One static white drawable is shared by all blank tiles: whiteboards without a thumbnail, and
     * every file.
     */
    private static final Drawable blankDrawable = new ColorDrawable(Color.WHITE);

    public class ViewHolder {
        public ImageView mIvThumbnail;
        public ProgressBar mLoading;
        public View mColorIndicator;
    }

    /**
     * Ids found to repeat in adjacent items, in the order they were first seen while binding. The
     * index of an id selects its colour.
     */
    private List<String> groupIds = new ArrayList<>();

    public ThumbnailsAdapter(Context context) {
        super(context);
    }

    public void reload(List<EntityBase> allPages) {
        // A null list is logged and ignored, and the current items stay shown.
        if (allPages == null) {
            logger.error("reload(), no pages");
            return;
        }

        // Turning off automatic notifications keeps clear and addAll from each refreshing the
        // list, so only the final notifyDataSetChanged does.
        super.setNotifyOnChange(false);
        if (!super.isEmpty()) {
            super.clear();
            // Group ids are cleared with the items, so colours are assigned again from the first
            // group after a reload.
            groupIds.clear();
        }
        super.addAll(allPages);
        super.notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        EntityBase item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        if (item instanceof BinderPage) {
            String path = ((BinderPage) item).getThumbnailPath();
            if (!TextUtils.isEmpty(path)) {
                MXImageLoader.loadPageThumbnail(holder.mIvThumbnail, path);
                holder.mLoading.setVisibility(View.GONE);
            } else {
                // A page with no thumbnail path shows a spinner until one exists, except
                // whiteboard pages, which get the blank white tile.
                if (((BinderPage) item).getType() == Constants.BinderPageType.PAGE_TYPE_WHITEBOARD) {
                    holder.mIvThumbnail.setImageDrawable(blankDrawable);
                    holder.mLoading.setVisibility(View.GONE);
                } else {
                    holder.mIvThumbnail.setImageDrawable(null);
                    holder.mLoading.setVisibility(View.VISIBLE);
                }
            }
        } else if (item instanceof BinderFile) {
            // Files never load a thumbnail and always show the blank tile.
            holder.mIvThumbnail.setImageDrawable(blankDrawable);
            holder.mLoading.setVisibility(View.GONE);
        }

        String gid = item.getId();
        if (!TextUtils.isEmpty(gid)) {
            // The last item has no next item, so it cannot open a group. It is coloured only if
            // its id was already added.
            EntityBase next = position + 1 < getCount() ? getItem(position + 1) : null;
            String nextGid = next != null ? next.getId() : null;
            // An id joins groupIds when the following item has the same id. For example, with ids
            // A, A, B, C, C bound in order, A is added at position 0 and C at position 3.
            if (TextUtils.equals(nextGid, gid) && !groupIds.contains(gid))
                groupIds.add(gid);
        }

        if (!groupIds.isEmpty()) {
            boolean isGroupedPage = false;
            if (!TextUtils.isEmpty(gid)) {
                int index = groupIds.indexOf(gid);
                if (index != -1) {
                    isGroupedPage = true;
                    holder.mColorIndicator.setVisibility(View.VISIBLE);
                    // The colour wraps around the palette. In the example above, A uses colour 0,
                    // C uses colour 1, and B shows no marker. A row bound before the first row of
                    // its run shows no marker until it is bound again.
                    holder.mColorIndicator.setBackgroundColor(AppDefs.GROUP_PAGE_COLORS[index % AppDefs.GROUP_PAGE_COLORS.length]);
                }
			} 
			if (!isGroupedPage) {
                holder.mColorIndicator.setVisibility(View.GONE);
            }		
		} else {			
			 holder.mColorIndicator.setVisibility(View.GONE); 		
		}
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        // Inflated without a parent, so the layout parameters are set explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.row_page_thumbnail, null);
        ViewHolder holder = new ViewHolder();

        holder.mIvThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
        holder.mLoading = (ProgressBar) view.findViewById(R.id.loading);
        holder.mColorIndicator = view.findViewById(R.id.color_indicator);

        ImageRecycler.addAdapterView(this, view);
        view.setTag(holder);
        int w = ApplicationDelegate.getDimen(R.dimen.page_view_thumb_width);
        int h = ApplicationDelegate.getDimen(R.dimen.page_view_thumb_height_2);
        // Every row gets the fixed thumbnail width and height from dimension resources, as the
        // horizontal list's own layout params.
        AbsHListView.LayoutParams params = new AbsHListView.LayoutParams(w, h);
        view.setLayoutParams(params);

        return view;
    }
}
