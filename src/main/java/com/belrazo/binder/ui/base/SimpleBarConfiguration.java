package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up the action bar for the fragment on top of the stack.
 */
public interface SimpleBarConfiguration {
    /**
     * Applies the fragment's settings to the host's action bar.
     */
    void configure(ActionBarView actionbar);
}
