/*
 * Fills a list with FeedbackTypeBean rows. getView reuses convertView when one is passed, writes
 * the bean's type name into the row and hides the row's selection marker. The count follows the
 * list reference given to the constructor.
 */
package com.alritro.nest.setting.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritro.nest.setting.bean.FeedbackTypeBean;
import com.alritro.park.R;

import java.util.List;

/**
 * 反馈类型ListView适配器
 */
public class FeedbackTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Context mContext;
    private List<FeedbackTypeBean> list;

    public FeedbackTypeAdapter(Context context, List<FeedbackTypeBean> list) {
        super();
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackTypeBean item = list.get(position);
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_category, null);
        }
        TextView v = (TextView) convertView.findViewById(R.id.item_category_name);
        v.setText(item.getTypeName());
        // The marker is hidden on every call, so a recycled row never carries a visible mark over.
        v = (TextView) convertView.findViewById(R.id.item_category_seleted);

        v.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean: getItem(2) yields Integer 2, so callers must read
        // the bean from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
