/*
 * Shows each dial-in phone number as one list row with its location and its number. newView
 * inflates a row and caches its two text views in a ViewHolder stored as the row's tag. bindView
 * later reads that tag back to fill the row for a position without looking the views up again.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.meetsdk.TelephonyProvider;

/**
 * Helper adapter for dial-in list view item.
 */
public class DialInListAdapter extends EnhancedArrayAdapter<TelephonyProvider.PhoneNumberInfo> {

    public DialInListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TelephonyProvider.PhoneNumberInfo telephoneNumber = getItem(position);
        // Assumes the row came from newView, the only place the tag is set.
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(telephoneNumber);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dial_in_item, parent, false);
        final ViewHolder holder = new ViewHolder();

        holder.locationView = (TextView) view.findViewById(R.id.tv_location);
        holder.numberView = (TextView) view.findViewById(R.id.tv_number);

        view.setTag(holder);
        return view;
    }

    private class ViewHolder {
        public TextView locationView;
        public TextView numberView;

        public void bind(TelephonyProvider.PhoneNumberInfo telephoneNumber) {
            locationView.setText(telephoneNumber.location);
            numberView.setText(telephoneNumber.number);
        }
    }
}
