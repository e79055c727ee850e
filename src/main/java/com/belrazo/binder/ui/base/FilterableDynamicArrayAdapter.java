package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.model.entity.EntityBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter that keeps every item in mOriginalValues and shows the matches of filterPrefix in
 * mShowingObjects; each change rebuilds the shown list.
 */
public abstract class FilterableDynamicArrayAdapter<T> extends BaseAdapter {

    private static Logger logger = LoggerFactory.getLogger(FilterableDynamicArrayAdapter.class);
    /**
     * Context used for inflating the view layout.
     */
    private Context context;
    /**
     * Used to inflate the Xml layout resources.
     */
    protected LayoutInflater mInflater;

    /**
     * Lock used to modify the content of {@link #mOriginalValues}. Any write operation performed on the
     * array should be synchronized on this lock.
     */
    protected final Object mLock = new Object();
    /**
     * The resource indicating what views to inflate to display the content of this
     * array adapter.
     */
    private int dropDownResource;
    private int resource;
    /**
     * The list of objects shown
     */
    protected List<T> mShowingObjects = null;

    /**
     * The original list of objects matched with filter String, and added dynamic.
     */
    protected List<T> mOriginalValues = null;

    private String filterPrefix = null;


    /**
     * Returns whether the object matches the filter prefix.
     */
    public abstract boolean isMatched(T object, String prifix);


    public FilterableDynamicArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    public FilterableDynamicArrayAdapter(Context context, int resourceId) {
        init(context, resourceId, new ArrayList<T>());
    }

    public FilterableDynamicArrayAdapter(Context context, int resource, List<T> objects) {
        init(context, resource, objects);
    }

    public FilterableDynamicArrayAdapter(Context context, int resource, T[] objects) {
        init(context, resource, new ArrayList<T>(Arrays.asList(objects)));
    }

    public FilterableDynamicArrayAdapter(Context context, List<T> objects) {
        init(context, 0, objects);
    }

    public FilterableDynamicArrayAdapter(Context context, T[] objects) {
        init(context, 0, new ArrayList<T>(Arrays.asList(objects)));
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        synchronized (mLock) {
            // A null context in the constructor leaves mOriginalValues null, so every change
            // method would throw.
            mOriginalValues.add(object);
        }
        updateShowingObject();
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            mOriginalValues.addAll(collection);
        }
        updateShowingObject();
    }

    /**
     * Adds the specified items at the end of the array.
     *
     * @param items The items to add at the end of the array.
     */
    public void addAll(T... items) {
        synchronized (mLock) {
            Collections.addAll(mOriginalValues, items);
        }
        updateShowingObject();
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object The object to insert into the array.
     * @param index  The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        synchronized (mLock) {
            mOriginalValues.add(index, object);
        }
        updateShowingObject();
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        synchronized (mLock) {
            mOriginalValues.remove(object);
        }
        updateShowingObject();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (mLock) {
            mOriginalValues.clear();
        }
        updateShowingObject();
    }

    protected abstract Comparator<? super T> getComparator();

    /**
     * Sorts the shown objects using {@link #getComparator()}.
     */
    public void sort() {
        // The first item decides the cache mode, as in FilterableArrayAdapter. Only the shown list
        // is sorted and the full list keeps its order, so the next update discards this sort.
        boolean needToDisableCache = false;
        if (mShowingObjects != null && !mShowingObjects.isEmpty() && mShowingObjects.get(0) instanceof EntityBase) {
            needToDisableCache = true;
        }
        try {
            if (needToDisableCache) {
                for (T item : mShowingObjects) {
                    EntityBase entity = (EntityBase) item;
                    entity.setCacheEnabled(true);
                }
            }
            Collections.sort(mShowingObjects, getComparator());
            if (needToDisableCache) {
                for (T item : mShowingObjects) {
                    EntityBase entity = (EntityBase) item;
                    entity.setCacheEnabled(false);
                }
            }
        } catch (IllegalArgumentException e) {
            logger.error("FilterableDynamicArrayAdapter", "sort()", e);
        }

    }

    /**
     * Update showing objects from original values after items added or removed.
     */
    public void updateShowingObject() {
        synchronized (mLock) {
            mShowingObjects.clear();
            mShowingObjects.addAll(mOriginalValues);
            // Reapplies the last prefix after copying the full list back; this is a no-op while no
            // prefix has been set.
            filter(filterPrefix);
        }
        notifyDataSetChanged();
    }

    private void init(Context context, int resource, List<T> mObjects) {
        if (context == null) {
            return;
        }
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownResource = resource;
        this.resource = resource;
        // mOriginalValues is the caller's own list, so changes through the adapter also change
        // that list; the array constructors pass a resizable copy of the array.
        mOriginalValues = mObjects;
        mShowingObjects = new ArrayList<T>();
        if (mOriginalValues != null)
            mShowingObjects.addAll(mOriginalValues);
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

    @Override
    public int getCount() {
        return mShowingObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mShowingObjects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        return mShowingObjects.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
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

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, dropDownResource);
    }

    public void filter(String prefix) {
        // Filtering is skipped only when both the stored and the new prefix are empty; after a
        // prefix was set, an empty prefix still rebuilds the list, and each item is passed to
        // isMatched with that empty prefix.
        if (TextUtils.isEmpty(filterPrefix) && TextUtils.isEmpty(prefix)) {
            return;
        }

        // A null prefix keeps the current filter instead of clearing it.
        if (prefix == null) {
            return;
        }
        filterPrefix = prefix;
        List<T> templist = new ArrayList<>();

        mShowingObjects.clear();
        mShowingObjects.addAll(mOriginalValues);
        for (T templateBase : mShowingObjects) {
            // collect items that do not match, to be removed
            if (!isMatched(templateBase, prefix)) {
                templist.add(templateBase);
            }
        }
        // removeAll drops every element equal to a non-matching one, so an item that equals a
        // non-matching item is removed too.
        mShowingObjects.removeAll(templist);
        notifyDataSetChanged();
    }
}
