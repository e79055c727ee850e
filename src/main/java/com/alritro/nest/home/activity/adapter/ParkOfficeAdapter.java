/*
 * Binds ParkOfficeBean items into rows of a layout chosen by the caller, showing an icon and a
 * name, with the child views cached in a ViewHolder tag. The icon is either a bundled drawable or,
 * when resId is -1, a remote image whose URL is built from the bean's icon field.
 */
package com.alritro.nest.home.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.nest.home.bean.ParkOfficeBean;
import com.alritro.nest.home.util.FileNameNoEx;
import com.alritro.park.R;

import java.util.List;

public class ParkOfficeAdapter extends ArrayAdapter<ParkOfficeBean> {
	private LayoutInflater inflater;
	private Activity context;
	private List<ParkOfficeBean> list;
	/**
	 * getView looks up iv_icon and item_app_name in this layout, so it must contain both ids.
	 */
	private int layoutId;

	public ParkOfficeAdapter(Activity context, int layoutId,
			List<ParkOfficeBean> objects) {
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = objects;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ParkOfficeBean bean = list.get(position);
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(layoutId, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_app_name);
			convertView.setTag(viewHolder);

		}
        // A resId of -1 marks a remote icon: bean.icon goes through FileNameNoEx.getFileNameNoEx,
        // UcManager.getDownloadUrl turns the result into a URL, and ImageLoader loads it into the
        // row.
        if (bean.resId==-1){
        	String filePathStr=null;
        	filePathStr=FileNameNoEx.getFileNameNoEx(bean.icon);
        	ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context,filePathStr), viewHolder.iv_icon);
        }else {
        	// Any other resId is used directly as a drawable resource id.
        	viewHolder.iv_icon.setImageResource(bean.resId);
		}

		viewHolder.name.setText(bean.name);

		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView name;
	}
}
