/*
 * Binds each AppBean in the given list to a recycled row that shows a rounded app icon, loaded
 * through Universal Image Loader, and the app name, and makes a tapped row open that app. getView
 * keeps child views in a ViewHolder stored as the row's tag, so findViewById runs only when a row
 * is first inflated. On a tap, the app key and the shared NSMeapIntent go to
 * NSMeapRMADJsMethod.setUrl2Intent, the app is then opened with that same intent, and the optional
 * ItemCallback is told last. setIsShow stores an edit-mode flag and redraws the list.
 */
package com.alritro.nest.home.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapIntent;
import com.alritro.nest.light.jsmethodplugin.NSMeapRMADJsMethod;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.park.R;

import java.util.List;

public class MyAppAdapter extends ArrayAdapter<AppBean> {
	private LayoutInflater inflater;
	private DisplayImageOptions options;// 图片
	private Context context;
	private NSMeapIntent nsMeapIntent;
	/**
	 * The same list object handed to the superclass; getView reads rows from it by position, so it
	 * must hold at least as many items as the adapter reports.
	 */
	public List<AppBean> list;
	private Handler mHandler;
	private boolean isShow = false;//是否处于编辑状态
    private ItemCallback itemCallback;
	/**
	 * Resource id 0 goes to super because getView inflates its own layout. The one nsMeapIntent is
	 * shared by every row's click. new Handler() binds to the calling thread's Looper, so this
	 * must be built on a thread that has one. The image options show ic_appstore_def for an empty
	 * URL or a failed load, decode at RGB_565 (2 bytes per pixel), subsample by whole-number
	 * factors, cache in memory and on disk, and round the corners with radius 20.
	 */
	public MyAppAdapter(
			Context context,
			List<AppBean> objects,
			NSMeapIntent nsMeapIntent) {
		super(context, 0, objects);
		this.nsMeapIntent = nsMeapIntent;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = objects;
		mHandler = new Handler();
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_appstore_def)
				.showImageOnFail(R.drawable.ic_appstore_def)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppBean info = list.get(position);
		ViewHolder viewHolder;
		// A recycled row already carries the ViewHolder that was attached as its tag when it was
		// first inflated.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			// With a null parent, the item layout's root layout params are not applied.
			convertView = inflater.inflate(R.layout.item_home_myapp,
					null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.item_app_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_app_name);
			viewHolder.tv_red_circle=(TextView)convertView.findViewById(R.id.tv_red_circle);
		    viewHolder.iv_delete=(ImageView)convertView.findViewById(R.id.iv_delete);
			convertView.setTag(viewHolder);

		}

		// Icon and name are set on every bind, recycled or new, so a reused row never keeps the
		// previous item's content.
		ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(),
				viewHolder.iv_icon, options);
		viewHolder.name.setText(info.getAppName());
		// A fresh listener per bind captures this position's info and replaces the one left from
		// the row's earlier item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NSMeapRMADEAppManager appManger = NSMeapRMADEAppManager
						.getManager(context);
				// Runs before openAppWithNSMeapIntent, which receives the same nsMeapIntent
				// instance.
				NSMeapRMADJsMethod.setUrl2Intent(appManger, nsMeapIntent,
						info.getAppKey());
				AppBeanOperate.openAppWithNSMeapIntent(context, info, nsMeapIntent);
                // The callback is optional; with none set, the tap only opens the app.
                if (itemCallback!=null){
                	itemCallback.onclick();
                }
			}
		});

		return convertView;
	}
    public void setItemCallback(ItemCallback itemCallback){
		this.itemCallback = itemCallback;
	}
	/**
	 * Holds the row's child views so a rebind needs no lookups.
	 */
	class ViewHolder {
		ImageView iv_icon;
		TextView name;
		TextView tv_red_circle;
		ImageView iv_delete;
	}
	public boolean isShow() {
		return isShow;
	}
	/**
	 * notifyDataSetChanged makes the list call getView again for the visible rows.
	 */
	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
		notifyDataSetChanged();
	}
    /**
     * Set through setItemCallback; onclick fires after the app has been opened from a row tap.
     */
    public  interface ItemCallback{
    	public void onclick();
	}
}
