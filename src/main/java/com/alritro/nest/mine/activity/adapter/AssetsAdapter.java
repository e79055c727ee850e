/*
 * Binds each AssetsBean in the list to one row of the item_main_mine_assets layout, putting its
 * name, time and money into three TextViews. The adapter reads the list passed to its constructor,
 * so callers change that list and then call notifyDataSetChanged.
 */
package com.alritro.nest.mine.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alritro.nest.mine.bean.AssetsBean;
import com.alritro.park.R;

import java.util.List;

public class AssetsAdapter extends ArrayAdapter<AssetsBean> {
    private LayoutInflater inflater;

    public AssetsAdapter(Context context, List<AssetsBean> list) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        AssetsBean bean = getItem(position);

        // Reuses a recycled row when the list offers one and inflates only otherwise; attachToRoot
        // false leaves adding the row to the list itself.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_mine_assets, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.item_main_mine_assets_name);
        textView.setText(bean.getName());

        textView = (TextView) convertView.findViewById(R.id.item_main_mine_assets_time);
        textView.setText(bean.getTime());

        textView = (TextView) convertView.findViewById(R.id.item_main_mine_assets_money);
        textView.setText(bean.getMoney());

        return convertView;
    }
}
