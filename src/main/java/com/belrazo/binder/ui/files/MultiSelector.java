package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection of a list's rows by position, and whether the list is in selection mode. In
 * selection mode a tap toggles the row instead of opening it.
 */
public class MultiSelector {
    private final SparseBooleanArray mSelections = new SparseBooleanArray();
    private final HolderCache mTracker = new HolderCache();
    private boolean mIsSelectable;

    public void setSelectable(boolean isSelectable) {
        // Changing the mode redraws every tracked holder.
        mIsSelectable = isSelectable;
        refreshAllHolders();
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }

    public void setSelected(SelectableHolder holder, boolean isSelected) {
        setSelected(holder.getPosition(), holder.getItemId(), isSelected);
    }

    public void setSelected(int position, long id, boolean isSelected) {
        // Selection is keyed by position only; id is never used, so a selection stays with its
        // position when rows move.
        mSelections.put(position, isSelected);
        // Only the holder tracked for this position is redrawn; others show the state when next
        // refreshed.
        refreshHolder(mTracker.getHolder(position));
    }

    public boolean isSelected(int position, long id) {
        // A position never set reads as false.
        return mSelections.get(position);
    }

    public void clearSelections() {
        mSelections.clear();
        refreshAllHolders();
    }

    /**
     * The selected positions in ascending order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        // SparseBooleanArray keeps keys sorted, which gives the ascending order; entries set to
        // false stay in it and are skipped.
        for (int i = 0; i < mSelections.size(); i++) {
            if (mSelections.valueAt(i)) {
                positions.add(mSelections.keyAt(i));
            }
        }
        return positions;
    }

    /**
     * In selection mode toggles the holder's row and returns true; otherwise returns false so the
     * tap opens the row.
     */
    public boolean tapSelection(SelectableHolder holder) {
        // the tapped holder is the one showing its position now, whose row the toggle marks
        mTracker.putHolder(holder, holder.getPosition());
        return tapSelection(holder.getPosition(), holder.getItemId());
    }

    public boolean tapSelection(int position, long itemId) {
        if (mIsSelectable) {
            setSelected(position, itemId, !isSelected(position, itemId));
            return true;
        }
        return false;
    }

    private void refreshAllHolders() {
        for (SelectableHolder holder : mTracker.getHolders()) {
            refreshHolder(holder);
        }
    }

    private void refreshHolder(SelectableHolder holder) {
        if (holder == null) {
            return;
        }
        holder.setSelectable(mIsSelectable);
        // The holder's current position decides its mark, so a recycled holder shows its new row's
        // state.
        holder.setActivated(mSelections.get(holder.getPosition()));
    }
}
