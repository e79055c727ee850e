package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritro.model.UserDeparment;
import com.alritro.park.R;

import java.util.List;

/**
 * 本人所在部门的列表：部门名称和本人在该部门的岗位
 */
public class OwnDepartmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserDeparment> mData;

    public OwnDepartmentAdapter(Context context, List<UserDeparment> data) {
        inflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public UserDeparment getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_own_department, parent, false);
        }
        UserDeparment department = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_department_name)).setText(department.getDeptName());
        TextView positionText = (TextView) convertView.findViewById(R.id.tv_department_position);
        positionText.setText(department.getPositionName());
        positionText.setVisibility(TextUtils.isEmpty(department.getPositionName()) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
