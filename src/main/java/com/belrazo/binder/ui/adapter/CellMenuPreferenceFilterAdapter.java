/*
 * Adds text search to the menu adapter. On its first run the filter copies the adapter's current
 * items (mObjects) into mOriginalValues. Every search then runs against that copy, so earlier
 * searches never narrow later ones. Matching items replace mObjects when the results are
 * published.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class CellMenuPreferenceFilterAdapter extends CellMenuPreferenceAdapter implements Filterable {
    /**
     * Decides whether an empty, non-null search string shows every row (true) or hides them all
     * (false).
     */
    private boolean matchIfKeywordEmpty = true;

    public CellMenuPreferenceFilterAdapter(Context context) {
        super(context);
    }

    public void setMatchedIfKeywordEmpty(boolean matched) {
        matchIfKeywordEmpty = matched;
    }

    @Override
    public Filter getFilter() {
        // A new filter object is created on every call; they all share the single snapshot in
        // mOriginalValues.
        return new ItemFilter();
    }

    private class ItemFilter extends Filter {
        /**
         * A null keyword keeps every item. Otherwise the keyword, already lower-cased, must be a
         * substring of the lower-cased label, detail or subtitle. Example: "wi" matches the label
         * "Wi-Fi" because "wi-fi" contains "wi".
         */
        protected boolean matches(CellMenuRowItem item, String keyword) {
            boolean ret = true;
            if (keyword == null) {
                ret = true;
            } else if (keyword.length() == 0) {
                ret = matchIfKeywordEmpty;
            } else if ((item.mProvidedLabel != null && item.mProvidedLabel.toString().toLowerCase().indexOf(keyword) != -1) || (item.mProvidedDetail != null && item.mProvidedDetail.toString().toLowerCase().indexOf(keyword) != -1) || (item.mSubTitleText != null && item.mSubTitleText.toString().toLowerCase().indexOf(keyword) != -1)) {
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The snapshot is taken only once, so items added to mObjects after the first search
            // are not in the copy that later searches read.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<CellMenuRowItem>(mObjects);
                }
            }

            String keyword = prefix != null ? prefix.toString().toLowerCase() : null;
            ArrayList<CellMenuRowItem> values;
            synchronized (mLock) {
                // Copies the snapshot under the lock, so the loop below can run without holding
                // it.
                values = new ArrayList<CellMenuRowItem>(mOriginalValues);
            }

            final int count = values.size();
            final ArrayList<CellMenuRowItem> newValues = new ArrayList<CellMenuRowItem>();
            for (int i = 0; i < count; i++) {
                final CellMenuRowItem value = values.get(i);
                if (matches(value, keyword)) {
                    newValues.add(value);
                }
            }

            results.values = newValues;
            results.count = newValues.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches the adapter is marked invalidated rather than just changed.
            mObjects = (List<CellMenuRowItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
