package com.alritro.nest.view.listview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单: the items shown when a row is swiped to the left.
 */
public class SwipeMenu {

    private final Context mContext;
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
    /**
     * Set by the list's adapter, before the SwipeMenuCreator runs, to the wrapped adapter's view
     * type for the row.
     */
    private int mViewType;

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * This is the list itself, not a copy, so items added through it are shown too.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    public SwipeMenuItem getMenuItem(int index) {
        // Valid indexes are 0 to getMenuItems().size() - 1.
        return mItems.get(index);
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }
}
