package com.belrazo.binder.ui.common;

import android.content.Context;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;

/**
 * An array adapter whose rows are made by newView and filled by bindView.
 */
public abstract class EnhancedArrayAdapter<T> extends FilterableArrayAdapter<T> {
    /**
     * Takes only a context. The item list is held by the superclass.
     */
    public EnhancedArrayAdapter(Context context) {
        super(context);
    }
}
