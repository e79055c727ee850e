package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.alritro.model.User;
import com.alritro.park.R;

import java.util.List;

/**
 * 选人页关键字搜索结果的头像网格；useActive 时未激活的人员置灰
 */
public class SearchUserGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<User> mData;
    private boolean useActive;
    private DisplayImageOptions options;

    public SearchUserGridViewAdapter(Context context, List<User> data, boolean useActive) {
        mContext = context;
        mData = data;
        this.useActive = useActive;
        // The default head covers empty, failed and loading images. RGB_565 uses half the memory
        // of ARGB_8888. Corners are rounded with radius 10.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.nopeopleheadimage)
                .showImageOnFail(R.drawable.nopeopleheadimage).showImageOnLoading(R.drawable.nopeopleheadimage)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10)).build();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public User getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_userinfo_gridview, parent, false);
        }
        User user = getItem(position);
        ImageView head = (ImageView) convertView.findViewById(R.id.iv_person_head);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        // INVISIBLE hides this view but keeps its space, so grid cells stay the same size.
        convertView.findViewById(R.id.x_imageview).setVisibility(View.INVISIBLE);
        name.setText(user.getName());
        // Reset before loading, so a recycled cell never shows the previous user's head while the
        // new one loads.
        head.setImageResource(R.drawable.nopeopleheadimage);
        if (!TextUtils.isEmpty(user.getMinHeadURL())) {
            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, user.getMinHeadURL()), head, options);
        }
        // Only the string "1" counts as active. Alpha is reset to 1 for active users because cells
        // are recycled.
        boolean inactive = useActive && !"1".equals(user.getActiveStatus());
        convertView.setAlpha(inactive ? 0.4f : 1f);
        return convertView;
    }
}
