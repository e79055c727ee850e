/*
 * Turns a list of shared FileBean items into a conversation-style list where each row's side
 * depends on who shared it. Items whose userId differs from the current user's id from NSIMService
 * use the left layout, and the current user's items use the right one. getView inflates the layout
 * for the row's type once and keeps its child views in a holder stored as the view's tag. Recycled
 * views reuse that holder and are rebound in full. Each row shows the sharer's rounded avatar, the
 * file type icon, name, time and size.
 */
package com.alritro.nest.document.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.park.R;

import java.util.List;

/**
 * [文件列表适配器]
 */
public class FileShareConversationAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Held by reference, so outside changes appear only after notifyDataSetChanged.
	 */
	private List<FileBean> mList;
	/**
	 * View types must stay within 0 to getViewTypeCount() - 1, which is 0 to 1 here, because
	 * ListView uses them to pick its recycle pool.
	 */
	private final int ITEM_LEFT = 0;
    private final int ITEM_RIGHT = 1;

	public FileShareConversationAdapter(Context mContext, List<FileBean> list) {
		this.context = mContext;
		inflater = LayoutInflater.from(mContext);
		// Avatars use the no-person image while loading, on failure and for an empty URL, are
		// cached in memory and on disk, and are drawn with a 90-pixel corner radius.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.nopeopleheadimage)
		.showImageOnFail(R.drawable.nopeopleheadimage)
		.showImageOnLoading(R.drawable.nopeopleheadimage)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(90)).build();
		mList = list;
	}

	// 获取列表项实现不同样式的类型总数
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns: ITEM_LEFT and
        // ITEM_RIGHT.
        return 2;
    }

    // 他人分享的文件在左侧，自己分享的在右侧
    @Override
    public int getItemViewType(int position) {
		FileBean bean = (FileBean) getItem(position);
		// The id is read from NSIMService on every call, and equals is called on the item's
		// userId, so every item needs a non-null userId.
		String userId = NSIMService.getInstance(context).getNid();
		if(!bean.getUserId().equals(userId)) {
			return ITEM_LEFT;
		}
    	return ITEM_RIGHT;
    }
    
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}
	
    @SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileBean bean = (FileBean) getItem(position);
		// The type picks both the layout to inflate and the holder class the tag is cast to;
		// ListView only hands back a recycled view of the same type, so the cast below matches.
		int type = getItemViewType(position);
		// New view: inflate the layout for this type, look up its child views once and keep them
		// in a holder.
		if(convertView == null) {
            switch (type) {
            case ITEM_LEFT:
                ViewHolderLeft holderLeft = new ViewHolderLeft();
                convertView = inflater.inflate(R.layout.item_document_share_left, parent, false);
                holderLeft.user_photo_left = (ImageView) convertView.findViewById(R.id.item_document_share_left_user_photo);
        		holderLeft.icon_left = (ImageView) convertView.findViewById(R.id.item_document_share_left_image);
        		holderLeft.name_left = (TextView) convertView.findViewById(R.id.item_document_share_left_name);
        		holderLeft.time_left = (TextView) convertView.findViewById(R.id.item_document_share_left_time);
        		holderLeft.size_left = (TextView) convertView.findViewById(R.id.item_document_share_left_size);
        		
        		// The avatar loads asynchronously from the URL that UcManager.getDownloadUrl
        		// builds from minUserHead.
        		ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, bean.getMinUserHead()), holderLeft.user_photo_left, options);
	            NSMeapLogger.i("minUserHead :: " + bean.getMinUserHead());
	            
	            // An icon of 0 means no type icon, so the generic other-document icon is used.
	            if(bean.getIcon() != 0 ) {
	            	holderLeft.icon_left.setImageResource(bean.getIcon());
	    		} else {
	    			holderLeft.icon_left.setImageResource(R.mipmap.icon_document_type_other);
	    		}
	            
	            holderLeft.name_left.setText(bean.getName());
	            holderLeft.time_left.setText(bean.getTime());
	            
				// A convertStorage failure shows 0 rather than breaking the row.
				try {
					holderLeft.size_left.setText(DocumentUtils.convertStorage(bean.getSize()));
				} catch (Exception e) {
					holderLeft.size_left.setText("0");
				}
                // With the holder attached, later binds of this view skip the findViewById
                // lookups.
                convertView.setTag(holderLeft);
                break;

            case ITEM_RIGHT:
                ViewHolderRight holderRight = new ViewHolderRight();
                convertView = inflater.inflate(R.layout.item_document_share_right, parent, false);
                holderRight.user_photo_right = (ImageView) convertView.findViewById(R.id.item_document_share_right_user_photo);
                holderRight.icon_right = (ImageView) convertView.findViewById(R.id.item_document_share_right_image);
                holderRight.name_right = (TextView) convertView.findViewById(R.id.item_document_share_right_name);
                holderRight.time_right = (TextView) convertView.findViewById(R.id.item_document_share_right_time);
                holderRight.size_right = (TextView) convertView.findViewById(R.id.item_document_share_right_size);
                
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, bean.getMinUserHead()), holderRight.user_photo_right, options);
	            NSMeapLogger.i("minUserHead :: " + bean.getMinUserHead());
				
				if(bean.getIcon() != 0 ) {
					holderRight.icon_right.setImageResource(bean.getIcon());
	    		} else {
	    			holderRight.icon_right.setImageResource(R.mipmap.icon_document_type_other);
	    		}
				
				holderRight.name_right.setText(bean.getName());
				holderRight.time_right.setText(bean.getTime());
				
				try {
					holderRight.size_right.setText(DocumentUtils.convertStorage(bean.getSize()));
				} catch (Exception e) {
					holderRight.size_right.setText("0");
				}
                convertView.setTag(holderRight);
                break;
			}
		} else {
			// Recycled view: take the holder from the tag and rebind every field, since the view
			// still shows the previous item's data.
			switch (type) {
	            case ITEM_LEFT:
	                 ViewHolderLeft holderLeft = (ViewHolderLeft) convertView.getTag();
	                 
	                 // The avatar is requested again for this item so it replaces the earlier
	                 // item's image.
	                 ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, bean.getMinUserHead()), holderLeft.user_photo_left, options);
	            	 NSMeapLogger.i("minUserHead :: " + bean.getMinUserHead());
		             
	                 if(bean.getIcon() != 0 ) {
		                	holderLeft.icon_left.setImageResource(bean.getIcon());
		    		 } else {
		    			  holderLeft.icon_left.setImageResource(R.mipmap.icon_document_type_other);
		    		 }
	                 
	                 holderLeft.name_left.setText(bean.getName());
	                 holderLeft.time_left.setText(bean.getTime());
	                 
	                 try {
			 			  holderLeft.size_left.setText(DocumentUtils.convertStorage(bean.getSize()));
			 		 } catch (Exception e) {
			 			 holderLeft.size_left.setText("0");
			 		 }
	                 break;
	                 
	            case ITEM_RIGHT:
	                 ViewHolderRight holderRight = (ViewHolderRight) convertView.getTag();
	                 
	                 ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, bean.getMinUserHead()), holderRight.user_photo_right, options);
	            	 NSMeapLogger.i("minUserHead :: " + bean.getMinUserHead());
	                 
	                 if(bean.getIcon() != 0 ) {
		                	holderRight.icon_right.setImageResource(bean.getIcon());
		    		 } else {
		    			  holderRight.icon_right.setImageResource(R.mipmap.icon_document_type_other);
		    		 }
	                 
	                 holderRight.name_right.setText(bean.getName());
	                 holderRight.time_right.setText(bean.getTime());
	                 
	                 try {
			 			  holderRight.size_right.setText(DocumentUtils.convertStorage(bean.getSize()));
			 		 } catch (Exception e) {
			 			 holderRight.size_right.setText("0");
			 		 }
	                 convertView.setTag(holderRight);
	            	break;
			}
		}
		return convertView;
	}
	
    /**
     * Holds the child views of a left-side row so a recycled view needs no repeated lookups.
     */
    class ViewHolderLeft {
		
    	ImageView user_photo_left;
		ImageView icon_left;
		TextView name_left;
		TextView time_left;
		TextView size_left;
    }
    
    /**
     * Holds the child views of a right-side row, which has its own view ids.
     */
    class ViewHolderRight {
		
    	ImageView user_photo_right;
		ImageView icon_right;
		TextView name_right;
		TextView time_right;
		TextView size_right;
    }
}
