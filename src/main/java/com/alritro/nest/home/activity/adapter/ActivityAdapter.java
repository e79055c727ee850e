/*
 * Binds a list of ActivityBean items to rows with a cover image and a title, reusing rows through
 * a ViewHolder stored in the view tag. Covers come from the bean's URL when its source is
 * "network", and otherwise from a download URL built from the file name. Tapping a row opens the
 * item through HomeOpenApp using its id and source.
 */
package com.alritro.nest.home.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alritro.UcManager;
import com.alritro.nest.home.bean.ActivityBean;
import com.alritro.nest.home.util.FileNameNoEx;
import com.alritro.nest.home.util.HomeOpenApp;
import com.alritro.park.R;

import java.util.List;

public class ActivityAdapter extends ArrayAdapter<ActivityBean> {
	private List<ActivityBean> list;
	private int layoutId;
	private LayoutInflater inflater;
	private Activity context;
	private DisplayImageOptions options;
	

	public ActivityAdapter( Activity context, int layoutId , List<ActivityBean> objects ) {
		super(context, 0, objects);
		inflater = LayoutInflater.from( context );
		this.context = context;
		this.list = objects;
		this.layoutId = layoutId;
		// The same placeholder is shown while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk and decoded as RGB_565 with integer subsampling to reduce
		// bitmap memory.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri( R.mipmap.activity_def )
		.showImageOnFail( R.mipmap.activity_def ) 
		.showImageOnLoading( R.mipmap.activity_def )
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig( Bitmap.Config.RGB_565 )
		.imageScaleType( ImageScaleType.IN_SAMPLE_INT )
		.considerExifParams(true).build();
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		final ActivityBean bean = list.get( position );
		ViewHolder viewHolder ;
		// A recycled row already carries its ViewHolder in the tag set below, so findViewById runs
		// only once per inflated row.
		if( convertView != null ) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate( layoutId , null );
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView.findViewById( R.id.iv_icon );
			viewHolder.name = (TextView) convertView.findViewById( R.id.item_app_name );
			convertView.setTag( viewHolder );
		}
		
		if("network".equals( bean.source )) {
			ImageLoader.getInstance().displayImage( bean.coverImageUrl, viewHolder.iv_icon, options );
		} else {
			// For sources other than "network", coverImageUrl is reduced to its file name without
			// extension, and UcManager turns that into the URL.
			ImageLoader.getInstance().displayImage( 
					UcManager.getDownloadUrl( context, FileNameNoEx.getFileNameNoEx(bean.coverImageUrl)), viewHolder.iv_icon , options );
		}
		viewHolder.name.setText( bean.title );
		// The click listener is set again on every bind, so a recycled row opens the bean now at
		// this position and not an earlier one.
		convertView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeOpenApp.openAppWithIdAndSource( context, "mk1mfdoupbcvKYh73tMX36yr" , "activity", bean.id , bean.source );
			}
		});
		
		return convertView;
	}
	class ViewHolder{
		ImageView iv_icon;
		TextView name;
	}
}
