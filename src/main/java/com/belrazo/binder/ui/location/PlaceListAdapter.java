package com.belrazo.binder.ui.location;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Places a row each, title over address; the row at selectPosition is marked.
 */
public class PlaceListAdapter extends ArrayAdapter<MXPlace> {
    /**
     * -1 marks no row; after changing it, call notifyDataSetChanged to move the mark.
     */
    public int selectPosition = -1;

    public PlaceListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        MXPlace place = getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(place.getTitle());
        ((TextView) v.findViewById(android.R.id.text2)).setText(place.getAddress());
        // Rows are recycled, so the background is reset on every bind.
        v.setBackgroundColor(position == selectPosition ? Color.rgb(214, 233, 255) : Color.TRANSPARENT);
        return v;
    }
}
