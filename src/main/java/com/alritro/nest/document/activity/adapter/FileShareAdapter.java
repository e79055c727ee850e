/*
 * Binds FileBean entries to item_document rows in a share list where an entry is either a user or
 * a file. User folder entries show the user's avatar, loaded asynchronously by Universal Image
 * Loader from a URL built from minUserHead, and the user's name. Other entries show their type
 * icon and file name. Time, size, arrow and checkbox follow the folder and edit-mode rules of the
 * plain file list.
 */
package com.alritro.nest.document.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.park.R;

import java.util.List;

/**
 * [文件列表适配器]
 */
public class FileShareAdapter extends ArrayAdapter<FileBean> {
	
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	
	public FileShareAdapter(Context mcontext, List<FileBean> filerList) {
		super(mcontext, 0, filerList);
		this.context = mcontext;
		inflater = LayoutInflater.from(mcontext);
		// The no-person image is shown while loading, on failure and for an empty URL; avatars are
		// cached in memory and on disk and drawn with 20-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nopeopleheadimage)
				.showImageOnFail(R.drawable.nopeopleheadimage)
				.showImageOnLoading(R.drawable.nopeopleheadimage)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileBean bean = getItem(position);
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_document, parent, false);
		}
		
		ImageView image = (ImageView) convertView.findViewById(R.id.item_document_image);
		// Only user folder entries load an avatar, with UcManager.getDownloadUrl turning
		// minUserHead into the address; the result is logged first.
		if(bean.isUser() && bean.isFolder()) {
            String minUserHead = bean.getMinUserHead();
            NSMeapLogger.i("minUserHead :: " + minUserHead);
            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, minUserHead), image, options);
        } else if(!bean.isUser()){
            if(bean.getIcon() != 0 ) {
            	image.setImageResource(bean.getIcon());
    		} else {
    			image.setImageResource(R.mipmap.icon_document_type_other);
    		}
        }
		
		TextView name = (TextView) convertView.findViewById(R.id.item_document_name);
		// User entries are labelled by user name, all others by file name.
		if(bean.isUser()){
			name.setText(bean.getUserName());
		} else {
			name.setText(bean.getName());
		}
		
		TextView time = (TextView) convertView.findViewById(R.id.item_document_modified_time);
		time.setText(bean.getTime());
		if(bean.isFolder()) {
			time.setVisibility(View.GONE);
		} else {
			time.setVisibility(View.VISIBLE);
		}
		
		TextView size = (TextView) convertView.findViewById(R.id.item_document_size);
		// Folders hide both size and modified time; for files, a convertStorage error shows 0.
		if(bean.isFolder()) {
			size.setVisibility(View.GONE);
		} else {
			try {
				size.setText(DocumentUtils.convertStorage(bean.getSize()));
			} catch (Exception e) {
				size.setText("0");
			}
			size.setVisibility(View.VISIBLE);
		}
		
		ImageView rightArrow = (ImageView) convertView.findViewById(R.id.item_document_right_arrow);
		// The arrow marks folders that can be opened and stays hidden in edit mode.
		if(bean.isFolder() && !bean.isEdit()) {
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			rightArrow.setVisibility(View.GONE);
		}
		
		CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.item_document_checkbox);
		if(bean.isEdit()) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);
		}
		
		// Reset on every bind so a recycled row does not show the previous item's selection.
		checkbox.setChecked(bean.isSelected());
		
		return convertView;
	}
}
