package com.alritro.nest.view.listview;

/**
 * Fills the menu of a row.
 */
public interface SwipeMenuCreator {
    /**
     * Called on every getView with a new empty menu whose view type is already set.
     */
    void create(SwipeMenu menu);
}
