package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Told when a table cell is tapped.
 */
public interface OnCellClickListener {
    /**
     * The path's position counts headers too, so it is not a row index.
     */
    void onCellClick(View view, IndexPath indexPath);
}
