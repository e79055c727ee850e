/*
 * Shows each SysPlatform's platformName in a row of the layout chosen by the caller. The name
 * TextView is cached in a ViewHolder tag, so a recycled row skips findViewById.
 */
package com.alritro.nest.home.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alritro.nest.home.bean.SysPlatform;
import com.alritro.park.R;

import java.util.List;

public class SysPlatformAdapter extends ArrayAdapter<SysPlatform> {
	private LayoutInflater inflater;
	private Context context;
	private List<SysPlatform> list;
	/**
	 * getView finds the name view by item_app_name, so this layout must contain that id.
	 */
	private int layoutId;

	public SysPlatformAdapter(Context context, int layoutId,
							  List<SysPlatform> objects) {
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = objects;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SysPlatform bean = list.get(position);
		ViewHolder viewHolder;
		// A recycled row already carries the ViewHolder set as its tag when it was first inflated.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(layoutId, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_app_name);
			convertView.setTag(viewHolder);

		}

		// The name is set on every bind, so a reused row always shows the current item's platform.
		viewHolder.name.setText(bean.platformName);

		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
