package com.jeson.cj.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jeson.cj.view.helper.ItemTouchHelperAdapter;
import com.jeson.cj.view.helper.OnStartDragListener;
import com.jeson.cj.view.model.ItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the drag grid's RecyclerListAdapter (the com.jeson.cj drag-grid library is not
 * served): a grid of {@link ItemBean} cells in sections. A cell's type picks its view: 0 a section
 * header, 1 a tile, 2 the first, full-width cell; the subclass makes and binds each kind. Tiles are
 * kept per section (their pID) in {@link #mMap}. A tap on a tile goes to the item click listener;
 * a long press goes to the long-click listener and starts dragging a movable tile, which moves only
 * among the movable tiles of its own section.
 */
public abstract class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /** The cells, in grid order. */
    public List<ItemBean> mItems = new ArrayList<ItemBean>();
    /** The tiles of each section, by the section's pID, in grid order. */
    protected Map<String, List<ItemBean>> mMap = new HashMap<String, List<ItemBean>>();
    protected final Context mListContext;
    private final OnStartDragListener dragStartListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private View.OnLongClickListener onLongClickListener;

    /** The view holder of a cell; handleView is the view (id handle) by which a tile is dragged. */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView handleView;
        public final int type;

        public ItemViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            this.handleView = (ImageView) itemView.findViewById(com.alritro.park.R.id.handle);
        }
    }

    public RecyclerListAdapter(Context context, OnStartDragListener dragStartListener) {
        this.mListContext = context;
        this.dragStartListener = dragStartListener;
    }

    public abstract ItemViewHolder onCreatViewHeaderVHoleder(ViewGroup parent, int viewType);

    public abstract ItemViewHolder onCreatViewItemVHoleder(ViewGroup parent, int viewType);

    public abstract ItemViewHolder onCreatViewFristVHoleder(ViewGroup parent, int viewType);

    public abstract void onBindViewHeaderHolder(ItemViewHolder holder, int position);

    public abstract void onBindViewItemHolder(ItemViewHolder holder, int position);

    public abstract void onBindViewFristHolder(ItemViewHolder holder, int position);

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    public ItemBean getItemBean(int position) {
        return mItems.get(position);
    }

    /** Appends the cells, numbering them on from the list's size and filing tiles under their section. */
    public void addItems(List<ItemBean> items) {
        int sec = mItems.size();
        for (ItemBean item : items) {
            item.setSec(sec++);
            mItems.add(item);
            if (item.getType() == 1) {
                section(item.getpID()).add(item);
            }
        }
    }

    /**
     * Adds a tile at the end of the section classID (after its last tile); a section with no
     * tile yet throws NullPointerException.
     */
    public void addItem(String classID, ItemBean item) throws NullPointerException {
        List<ItemBean> group = mMap.get(classID);
        if (group == null || group.isEmpty()) {
            throw new NullPointerException("no section " + classID);
        }
        int position = mItems.indexOf(group.get(group.size() - 1)) + 1;
        item.setpID(classID);
        mItems.add(position, item);
        group.add(item);
        notifyItemInserted(position);
    }

    /** Removes the cell at position, from its section too. */
    public void delItem(int position) {
        ItemBean item = mItems.remove(position);
        List<ItemBean> group = mMap.get(item.getpID());
        if (group != null) {
            group.remove(item);
        }
        notifyItemRemoved(position);
    }

    private List<ItemBean> section(String pID) {
        List<ItemBean> group = mMap.get(pID);
        if (group == null) {
            group = new ArrayList<ItemBean>();
            mMap.put(pID, group);
        }
        return group;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return onCreatViewHeaderVHoleder(parent, viewType);
            case 2:
                return onCreatViewFristVHoleder(parent, viewType);
            default:
                return onCreatViewItemVHoleder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        switch (holder.type) {
            case 0:
                onBindViewHeaderHolder(holder, position);
                break;
            case 2:
                onBindViewFristHolder(holder, position);
                break;
            default:
                onBindViewItemHolder(holder, position);
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(null, v, pos, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean handled = onLongClickListener != null && onLongClickListener.onLongClick(v);
                if (canDrag(holder.getAdapterPosition()) && dragStartListener != null) {
                    dragStartListener.onStartDrag(holder);
                    return true;
                }
                return handled;
            }
        });
    }

    @Override
    public boolean canDrag(int position) {
        if (position < 0 || position >= mItems.size()) {
            return false;
        }
        ItemBean item = mItems.get(position);
        return item.getType() == 1 && item.isMove();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (!canDrag(fromPosition) || !canDrag(toPosition)) {
            return false;
        }
        ItemBean from = mItems.get(fromPosition);
        ItemBean to = mItems.get(toPosition);
        if (from.getpID() == null ? to.getpID() != null : !from.getpID().equals(to.getpID())) {
            return false;
        }
        mItems.remove(fromPosition);
        mItems.add(toPosition, from);
        List<ItemBean> group = mMap.get(from.getpID());
        if (group != null) {
            group.remove(from);
            group.add(group.indexOf(to) + (toPosition > fromPosition ? 1 : 0), from);
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}
