package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.belrazo.binder.model.entity.EntityBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * BaseAdapter with a prefix filter. mObjects holds the rows shown; once filtering has run,
 * mOriginalValues keeps the full list and mObjects holds only the matches.
 */
public abstract class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Context used for inflating the view layout.
     */
    private Context context;
    /**
     * Used to inflate the Xml layout resources.
     */
    protected LayoutInflater mInflater;
    /**
     * A copy of the original mObjects array, initialized from and then used instead as soon as the
     * mFilter ArrayFilter is used. mObjects will then only contain the filtered values.
     */
    protected ArrayList<T> mOriginalValues;
    /**
     * Lock used to modify the content of {@link #mObjects}. Any write operation performed on the
     * array should be synchronized on this lock. This lock is also used by the filter
     * (see {@link #getFilter()} to make a synchronized copy of the original array of data.
     */
    protected final Object mLock = new Object();
    /**
     * The resource indicating what views to inflate to display the content of this
     * array adapter.
     */
    private int dropDownResource;
    private int resource;
    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called whenever
     * {@link #mObjects} is modified.
     */
    private boolean notifyOnChange = true;
    /**
     * The list of mObjects represented by this adapter.
     */
    protected List<T> mObjects;
    /**
     * MFilter used in FilterableArrayAdapter
     */
    protected Filter mFilter;
    /**
     * Filter String used in FilterableArrayAdapter
     */
    protected CharSequence mFilterString;

    /**
     * Get Filter String
     *
     * @return return current filter string.
     */
    public CharSequence getFilterString() {
        return mFilterString;
    }

    /**
     * Set Filter String
     *
     * @param filter String to be filtered.
     *
     */
    public void setFilterString(String filter) {
        mFilterString = filter;
    }

    /**
     * @return Determines whether the item should be added to the array or not
     */
    protected boolean isMatched(T object) {
        // An empty filter string matches everything, so add() and insert() put every item into the
        // shown list when no filter is set.
        if (TextUtils.isEmpty(mFilterString))
            return true;
        else if (TextUtils.isEmpty(object.toString()))
            return false;
        else {
            // Case-insensitive prefix test on toString(). Locale.ENGLISH keeps case folding the
            // same on every device: "Bob" matches "b" but not "ob".
            return object.toString().toLowerCase(Locale.ENGLISH).startsWith(
                    mFilterString.toString().toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * @return The text for the result value selected in the dropdown list, or an empty string for null.
     */
    protected CharSequence convertResultToString(Object resultValue) {
        return resultValue == null ? "" : resultValue.toString();

    }

    /**
     * Implements a {@link android.widget.Filter} to revert to the
     * "original" copy of the new mObjects list.
     */
    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The full list is copied only on the first filter run; after that, writers must keep
            // mOriginalValues in step with mObjects.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<T>(mObjects);
                }
            }

            // For an empty prefix the full list is copied so that later edits to mObjects cannot
            // change mOriginalValues.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (mLock) {
                    list = new ArrayList<T>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> values;
                synchronized (mLock) {
                    values = new ArrayList<T>(mOriginalValues);
                }

                // isMatched reads mFilterString, so the prefix given becomes the filter string
                mFilterString = prefix;
                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();

                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    final String valueText = value.toString();
                    // Match against the whole value
                    if (isMatched(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // mObjects is replaced with a new list here, so any list passed to a constructor is no
            // longer the one shown.
            mObjects = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // An empty result invalidates the data set instead of just reporting a change.
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return FilterableArrayAdapter.this.convertResultToString(resultValue);
        }
    }

    public FilterableArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    public FilterableArrayAdapter(Context context, int resourceId) {
        init(context, resourceId, new ArrayList<T>());
    }

    public FilterableArrayAdapter(Context context, int resource, List<T> objects) {
        init(context, resource, objects);
    }

    public FilterableArrayAdapter(Context context, int resource, T[] objects) {
        init(context, resource, new ArrayList<T>(Arrays.asList(objects)));
    }

    public FilterableArrayAdapter(Context context, List<T> objects) {
        init(context, 0, objects);
    }

    public FilterableArrayAdapter(Context context, T[] objects) {
        init(context, 0, new ArrayList<T>(Arrays.asList(objects)));
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object
     *            The object to add at the end of the array.
     */
    public void add(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            }
            // A new object is shown only if it passes the current filter, but it is always stored
            // in mOriginalValues.
            if (mObjects != null && isMatched(object))
                mObjects.add(object);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void filter(){
        final Filter filter = getFilter();
        if(filter!=null)
            filter.filter(mFilterString);
    };

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection
     *            The Collection to add at the end of the array.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            }
            // Unlike add(), the bulk adds skip isMatched, so items that do not match are shown
            // until filter() runs again.
            if (mObjects != null)
                mObjects.addAll(collection);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Adds the specified items at the end of the array.
     *
     * @param items
     *            The items to add at the end of the array.
     */
    public void addAll(T ... items) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.addAll(mOriginalValues, items);
            }
            if (mObjects != null)
                Collections.addAll(mObjects, items);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object
     *            The object to insert into the array.
     * @param index
     *            The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(index, object);
            }
            // The same index is used in both lists; when mObjects is filtered and shorter, it may
            // point to a different place or be out of range.
            if (mObjects != null && isMatched(object))
                mObjects.add(index, object);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object
     *            The object to remove.
     */
    public void remove(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            }
            if (mObjects != null)
                mObjects.remove(object);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            }
            if (mObjects != null)
                mObjects.clear();
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Lists of fewer than two items are left alone. For EntityBase items the cache is turned on
     * while sorting, so repeated comparator calls can reuse cached values, and turned off again
     * afterwards. The first item decides the mode for the whole list.
     */
    private void sortEntities(List<T> listToSort, Comparator<? super T> comparator) {
        if (listToSort == null || listToSort.size() < 2) {
            return;
        }
        boolean needToDisableCache = false;
        if (listToSort != null && !listToSort.isEmpty() && listToSort.get(0) instanceof EntityBase) {
            needToDisableCache = true;
        }
        if (needToDisableCache) {
            for (T item : listToSort) {
                EntityBase entity = (EntityBase)item;
                entity.setCacheEnabled(true);
            }
        }
        Collections.sort(listToSort, comparator);
        if (needToDisableCache) {
            for (T item : listToSort) {
                EntityBase entity = (EntityBase)item;
                entity.setCacheEnabled(false);
            }
        }
    }


    /**
     * Sorts the content of this adapter  using the specified comparator.
     *
     * @param comparator
     *            The comparator used to sort the objects contained in this
     *            adapter.
     */
    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // Both lists are sorted so the order stays the same after the filter is cleared.
                sortEntities(mOriginalValues, comparator);
            }
            if (mObjects != null)
                sortEntities(mObjects, comparator);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any notification turns auto-notify back on, so setNotifyOnChange(false) lasts only until
        // the next notify.
        notifyOnChange = true;
    }

    /**
     * Controls whether methods that change the list call {@link #notifyDataSetChanged()}
     * automatically. Set to false during large sets of updates to make the operation
     * more efficient.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    public boolean isNotifyOnChange() {
        return notifyOnChange;
    }

    /**
     * Returns whether the rows shown hold the specified object.
     */
    public boolean contains(T object) {
        return mObjects != null && mObjects.contains(object);
    }

    private void init(Context context, int resource, List<T> mObjects) {
        this.context = context;
        // A null context fails here; the dynamic adapter's init skips this case instead.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownResource = resource;
        this.resource = resource;
        // The caller's list is shown as is; the array constructors pass a resizable copy of the
        // array.
        this.mObjects = mObjects;
    }

    /**
     * Returns the context associated with this array adapter. The context is used
     * to create views from the resource passed to the constructor.
     *
     * @return The Context associated with this adapter.
     */
    public Context getContext() {
        return context;
    }

    /**
     * {@inheritDoc}
     */
    public int getCount() {
        return mObjects.size();
    }

    /**
     * {@inheritDoc}
     */
    public T getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     *
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    /**
     * {@inheritDoc}
     */
    public long getItemId(int position) {
        // Item ids are positions, so they change whenever the list is filtered or sorted.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, resource);
    }

    /**
     * Binds the item at the given position to the view.
     */
    protected abstract void bindView(View convertView, Context context, int position);

    /**
     * @return Creates a new view for an item in the list.
     */
    protected abstract View newView(Context context, int position, ViewGroup parent, int res);

    private View obtainView(int position, View convertView, ViewGroup parent, int res) {
        View view = convertView;
        final Context context = this.context;

        // convertView is reused when given; newView is called only when there is none.
        if (view == null) {
            view = newView(context, position, parent, res);
        }

        bindView(view, context, position);

        return view;
    }

    /**
     * <p>Sets the layout resource to create the drop down views.</p>
     *
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.dropDownResource = resource;
    }

    /**
     * {@inheritDoc}
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, dropDownResource);
    }

    /**
     * {@inheritDoc}
     */
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }
}
