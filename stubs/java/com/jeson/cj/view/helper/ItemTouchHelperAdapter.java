package com.jeson.cj.view.helper;

/**
 * Stand-in for the drag grid's adapter side of a drag (the com.jeson.cj drag-grid library is not
 * served): whether a cell may be dragged, and a dragged cell moving over another.
 */
public interface ItemTouchHelperAdapter {
    boolean canDrag(int position);

    /** Moves the cell at fromPosition to toPosition; false when it may not go there. */
    boolean onItemMove(int fromPosition, int toPosition);
}
