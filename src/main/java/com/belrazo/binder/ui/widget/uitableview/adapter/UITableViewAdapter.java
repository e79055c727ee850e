package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.AbsUITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;

/**
 * Gives a grouped table its groups, rows, items and views. A view passed back in is the one made
 * earlier for the same place, to be filled again.
 */
public abstract class UITableViewAdapter<T extends AbsUITableCellView> {
    public abstract int numberOfGroups();

    public abstract int numberOfRows(int group);

    public abstract UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath);

    public abstract UITableCellItem cellItemForRow(Context context, IndexPath indexPath);

    public abstract UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath,
                                                         UITableHeaderItem headerItem, UITableHeaderView convertView);

    /**
     * convertView is null the first time a place is built; a null result leaves the place out of
     * ListViewLayout.
     */
    public abstract T cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem, T convertView);

    /**
     * The id carried by the path; -1 for paths made without one.
     */
    public int getItemId(IndexPath indexPath) {
        return indexPath.getId();
    }
}
