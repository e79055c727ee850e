/*
 * Shows UserBinder entries in a list that can be filtered by display title and sorted. The entry
 * whose id matches the current binder id sorts first, then the rest go newest activity first, then
 * by title. Row views come from subclasses, because the base newView returns null and bindView
 * does nothing. The filter takes one snapshot of mObjects into mOriginalValues, filters from that
 * copy, and publishes the result back into mObjects. Callers read and write the scrolling flag
 * through the accessors; nothing in this class acts on it.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * topic list adapter
 *
 */
public class BindersAdapter extends FilterableArrayAdapter<UserBinder> {

    /**
     * Id of the binder that is pinned to the top by the comparator; a null or empty id turns
     * pinning off.
     */
    private String currentBinderId;

    /**
     * Only stored and returned here; the fragment sets it from the list's scroll state.
     */
    private boolean scrolling = false;

    public BindersAdapter(Context context) {
        super(context);
    }

    public void setCurrentBinderId(String binderId) {
        currentBinderId = binderId;
    }

    /**
     * Sorts with the recency comparator, so call setCurrentBinderId first if an entry should be
     * pinned.
     */
    public void sort() {
        super.sort(comparator);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean isScrolling) {
        this.scrolling = isScrolling;
    }

    /**
     * Subclasses must override this and bindView to produce real rows.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layoutId) {
        return null;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every filter pass shares the same snapshot state.
        if (mFilter == null) {
            mFilter = new BinderFilter();
        }
        return mFilter;
    }

    @Override
    protected boolean isMatched(UserBinder board) {
        // An entry with an empty title never matches, even when there is no filter text.
        String title = BinderUtil.getDisplayTitle(board);
        if (TextUtils.isEmpty(title))
            return false;

        // Case-insensitive substring test using English locale rules, so the filter "plan" matches
        // the title "Sales Plan".
        if (!TextUtils.isEmpty(mFilterString))
            return (title.toLowerCase(Locale.ENGLISH).indexOf(mFilterString.toString().toLowerCase(Locale.ENGLISH)) != -1);
        return true;
    }

    private Comparator<UserBinder> comparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            return compareByRecency(lhs, rhs);
        }
    };

    /**
     * The current-binder check runs before any timestamp, so the pinned entry wins whatever its
     * age.
     */
    private int compareByRecency(UserBinder lhs, UserBinder rhs) {
        if (isCurrentBinder(lhs)) {
            return -1;
        }
        if (isCurrentBinder(rhs)) {
            return 1;
        }

        // Uses the last feed timestamp when it is positive and the updated time otherwise. For
        // example, feed 0 and updated 500 on the left against feed 300 on the right gives l=500
        // and r=300, so the left entry sorts first.
        long l = lhs.getLastFeedTimestamp() > 0 ? lhs.getLastFeedTimestamp() : lhs.getUpdatedTime();
        long r = rhs.getLastFeedTimestamp() > 0 ? rhs.getLastFeedTimestamp() : rhs.getUpdatedTime();
        if (l > r)
            return -1;
        if (l < r) {
            return 1;
        }

        // both same time
        String tl = BinderUtil.getDisplayTitle(lhs);
        String tr = BinderUtil.getDisplayTitle(rhs);
        // If either title is missing the pair counts as equal; otherwise titles are ordered
        // alphabetically, ignoring case.
        if (tl == null || tr == null)
            return 0;
        return tl.compareToIgnoreCase(tr);
    }

    @Override
    public int getViewTypeCount() {
        // Must match getItemViewType, which returns 1 for conversations and 0 for everything else.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        UserBinder ub = super.getItem(position);
        if (ub != null && ub.isConversation())
            return 1;
        return 0;
    }

    private boolean isCurrentBinder(UserBinder binder) {
        if (TextUtils.isEmpty(currentBinderId))
            return false;
        return TextUtils.equals(currentBinderId, binder.getBinderId());
    }

    private class BinderFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<UserBinder> values = null;

            // The first pass copies the live list under mLock, so later passes always filter the
            // full set rather than an earlier result.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<UserBinder>(mObjects);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<UserBinder> list = new ArrayList<UserBinder>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                synchronized (mLock) {
                    values = new ArrayList<UserBinder>(mOriginalValues);
                }

                // Each item is tested with isMatched, which reads mFilterString, not the prefix
                // passed to this method.
                final int count = values.size();
                final ArrayList<UserBinder> newValues = new ArrayList<UserBinder>();

                for (int i = 0; i < count; i++) {
                    final UserBinder value = values.get(i);
                    if (isMatched(value)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mObjects = (List<UserBinder>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Holds a row's child views; it is stored as the row view's tag and read back in bindView.
     */
    public class ViewHolder {
        public RoundedImageView icon;
        public TextView text;
        public TextView text2;
        public BinderCoverContainer cover;
        public ImageView accessory;
    }
}
