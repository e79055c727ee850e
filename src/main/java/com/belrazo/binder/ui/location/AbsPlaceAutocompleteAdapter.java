package com.belrazo.binder.ui.location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

/**
 * The search box's suggestions; a map provider supplies the filtering.
 */
public abstract class AbsPlaceAutocompleteAdapter extends ArrayAdapter<MXPlace> implements Filterable {

    /**
     * resource is the row layout handed to ArrayAdapter; the list starts empty.
     */
    public AbsPlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
    }
}
