package com.jeson.cj.view.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for the drag grid's OnStartDragListener (the com.jeson.cj drag-grid library is not
 * served): asked to start dragging a cell, usually through its ItemTouchHelper.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
