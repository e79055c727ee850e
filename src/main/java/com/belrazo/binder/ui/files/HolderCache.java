/*
 * Keeps weak references to selectable view holders keyed by adapter position, so the cache never
 * keeps a holder alive by itself. Lookups drop entries whose holder was collected or now reports a
 * different position, and getHolders walks the remaining entries to collect live holders in
 * ascending position order.
 */
package com.belrazo.binder.ui.files;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class HolderCache {
    private SparseArray<WeakReference<SelectableHolder>> holders = new SparseArray<>();

    public SelectableHolder getHolder(int position) {
        final WeakReference<SelectableHolder> weakRef = holders.get(position);
        SelectableHolder holder = null;

        // nothing cached for this position
        if (weakRef == null) {
            return null;
        } else {
            holder = weakRef.get();

            if (holder == null) {
                holders.remove(position);
                return null;
            }

            // Double check that this view represents the position we expect
            if (holder.getPosition() != position) {
                // It doesn't. Remove it.
                holders.remove(position);
                return null;
            }
        }

        return holder;
    }

    public void putHolder(SelectableHolder holder, int position) {
        holders.put(position, new WeakReference<>(holder));
    }

    public List<SelectableHolder> getHolders() {
        List<SelectableHolder> list = new ArrayList<>();
        // Walks backward because getHolder may remove the current key; a removal only shifts
        // entries at higher indexes, which were already visited. Inserting each holder at index 0
        // then restores ascending key order.
        for (int i = holders.size() - 1; i >= 0; i--) {
            int key = holders.keyAt(i);
            SelectableHolder holder = getHolder(key);
            if (holder != null) {
                list.add(0, holder);
            }
        }

        return list;
    }
}
