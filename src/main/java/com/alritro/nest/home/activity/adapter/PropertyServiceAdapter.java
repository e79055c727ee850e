/*
 * Binds ParkServiceTopBean items into rows of a layout chosen by the caller, showing each bean's
 * drawable icon and name and reusing row views through a ViewHolder tag. getView sets no click
 * listener. showTel builds a confirmation dialog that dials the platform phone number kept by
 * SPBindTenant.
 */
package com.alritro.nest.home.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.home.bean.ParkServiceTopBean;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.park.R;

import java.util.List;

public class PropertyServiceAdapter extends ArrayAdapter<ParkServiceTopBean> {
	private LayoutInflater inflater;
	private Activity context;
	private List<ParkServiceTopBean> list;
	/**
	 * getView looks up iv_icon and item_app_name in this layout, so it must contain both ids.
	 */
	private int layoutId;

	public PropertyServiceAdapter(Activity context, int layoutId,
									  List<ParkServiceTopBean> objects) {
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = objects;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ParkServiceTopBean bean = list.get(position);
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

		// resId is applied as a drawable resource id with no remote-image path, so every bean
		// needs a real one.
		viewHolder.iv_icon.setImageResource(bean.resId);
		viewHolder.name.setText(bean.name);
		return convertView;
	}
	/**
	 * The phone number is read from SPBindTenant's stored platform info at call time. Cancel only
	 * dismisses the dialog. Confirm dismisses it, then starts ACTION_CALL with a URI such as
	 * "tel:12345". ACTION_CALL dials without further confirmation and needs the CALL_PHONE
	 * permission, and starting it from the Activity context needs no new-task flag.
	 */
	private void showTel(){
		final String tel=SPBindTenant.BindTenantSP.getInstance(context).getPlatformInfo().platformPhone;
		final ConfirmDialog dialog = new ConfirmDialog(context, "联系物业",tel);
		dialog.setCancleText("取消", new ConfirmDialog. ClickListenerInterface() {
			@Override
			public void doOperate() {
				dialog.dismiss();
			}
		});
		dialog.setConfirmText("拨打", new ConfirmDialog. ClickListenerInterface() {
			@Override
			public void doOperate() {
				dialog.dismiss();
					Intent intent = new Intent(android.content.Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:" + tel);
					intent.setData(data);
					context.startActivity(intent);
			}
		});
		dialog.show();
	}
	/**
	 * Caches the icon and name views of an inflated row.
	 */
	class ViewHolder {
		ImageView iv_icon;
		TextView name;
	}
}
