package com.ov.opendoor.meilin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ov.opendoor.R;
import com.ov.opendoor.meilin.bean.Visitor;

import java.util.List;

/**
 * 访客记录列表：邀请人、手机号，提交时间
 */
public class VisitorPasserAdapter extends BaseAdapter {
    private List<Visitor> mList;
    private Context mContext;

    public VisitorPasserAdapter(List<Visitor> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The id is the row's position, so ids shift whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the row the list hands back and inflates only when there is none. The top line joins
     * inviter and phone with two spaces, so a null field shows as the text "null".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.visitor_passer_item, parent, false);
        }
        Visitor visitor = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(visitor.getInvite_people() + "  " + visitor.getPhone());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(visitor.getPost_time());
        return convertView;
    }
}
