package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Told when the accessory image of a cell is tapped or held.
 */
public interface UITableViewInternalAccessoryListener {
    void onCellAccessoryClick(View view, IndexPath indexPath);

    /**
     * Returns true when the long press was handled.
     */
    boolean onCellAccessoryLongClick(View view, IndexPath indexPath);
}
