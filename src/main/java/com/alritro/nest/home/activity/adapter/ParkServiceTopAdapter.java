/*
 * Binds ParkServiceTopBean items into rows of a layout chosen by the caller, each with a drawable
 * icon and a name, and gives every row a click action picked by bean.type. Type 1 shows a
 * confirmation dialog that dials the platform phone number read from SPBindTenant. Type 2 starts
 * an IM chat with a fixed user id through ImUtils. Any other type opens the app named by
 * bean.appKey through QROpenAppUtil.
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

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.home.bean.ParkServiceTopBean;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.park.R;

import java.util.List;

public class ParkServiceTopAdapter extends ArrayAdapter<ParkServiceTopBean> {
	private LayoutInflater inflater;
	private Activity context;
	private List<ParkServiceTopBean> list;
	/**
	 * getView looks up iv_icon and item_app_name in this layout, so it must contain both ids.
	 */
	private int layoutId;

	public ParkServiceTopAdapter(Activity context, int layoutId,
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

		// resId is used directly as a drawable id, with no remote fallback.
		viewHolder.iv_icon.setImageResource(bean.resId);
		viewHolder.name.setText(bean.name);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The branch is chosen by exact match, so a type of 0 or 3 falls through to the
				// open-app branch.
				if (bean.type==1){
					showTel();
				}else if (bean.type==2){
				// On success nothing more happens here; on failure a toast is shown on this
				// activity.
				ImUtils.getInstance().createIndividualChat("ff8080815962414c015962f15ecc169c", new ImUtils.OptionListener() {
					@Override
					public void onSuccess(String... info) {

					}

					@Override
					public void onFailure(String... info) {
						NSMeapToast.showToast(context, "创建回话异常");
					}
				});
				}else{
					// The menu_left_home string from resources is passed as the third argument.
					QROpenAppUtil.openApp(context, bean.appKey, context.getString(R.string.menu_left_home));
				}
			}
		});
		return convertView;
	}
	/**
	 * The number is read each time the dialog opens, so it follows the latest stored platform
	 * info. Cancel only dismisses the dialog. Confirm dismisses it and starts ACTION_CALL with a
	 * "tel:" URI (for example "tel:12345"); ACTION_CALL places the call directly and needs the
	 * CALL_PHONE permission.
	 */
	private void showTel(){
		final  String tel=SPBindTenant.BindTenantSP.getInstance(context).getPlatformInfo().platformPhone;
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
