/*
 * Feeds a list of AppTypeBean categories to a ListView, showing each category name plus a marker
 * on the row whose position equals mSelectedItem. setSelectedItem moves that marker and redraws.
 */
package com.alritro.nest.market.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.park.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    public CategoryAdapter(Context context, List<AppTypeBean> list) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.list = list;
    }

    protected int mSelectedItem = 0;
    private Context mContext;
    private LayoutInflater inflater;
    private List<AppTypeBean> list;
    @Override
    public int getCount() {
        // The list passed to the constructor is used as is, so it must not be null; its size
        // drives the row count.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the AppTypeBean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppTypeBean bean = list.get(position);
        if(convertView == null){
            // Rows are recycled, so each pass resets the marker's visibility in both branches
            // below.
            convertView = inflater.inflate(R.layout.item_category, null);
        }
        TextView itemCategory = (TextView) convertView.findViewById(R.id.item_category_name);
        itemCategory.setText(bean.getCategoryName());
        TextView tv = (TextView) convertView.findViewById(R.id.item_category_seleted);
        if(mSelectedItem == position){
            mSelectedItem = position;
            tv.setBackgroundResource(R.drawable.ic_search);
            tv.setVisibility(View.VISIBLE);
        }else{
            tv.setVisibility(View.GONE);
        }
        return convertView;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * notifyDataSetChanged makes visible rows call getView again, so the marker follows the new
     * position, for example from row 0 to row 3.
     */
    public void setSelectedItem(int id) {
        mSelectedItem = id;
        notifyDataSetChanged();
    }
}
