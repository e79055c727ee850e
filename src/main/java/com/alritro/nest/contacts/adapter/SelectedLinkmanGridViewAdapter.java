/*
 * Shows selected users in a grid, each cell with a rounded head image, the name and a delete mark
 * whose visibility is a single flag shared by all cells. Cells are recycled through a ViewHolder
 * kept in the view's tag. Head images load asynchronously, so each image view is tagged with the
 * user's name to detect a cell that was rebound before its load finished. The two-argument
 * notifyDataSetChanged also hides or reveals a confirm check box and the grid itself, depending on
 * whether the list is empty.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.park.R;

import java.util.List;

public class SelectedLinkmanGridViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Placeholder loaded once in the constructor and reused for every empty or stale head.
     */
    private Drawable mDrawable;
    private List<User> mData;
    private DisplayImageOptions options;
    /**
     * One flag for all cells, applied on each bind; delete marks are shown by default.
     */
    private boolean isShow = true;

    public SelectedLinkmanGridViewAdapter(Context context, List<User> selectUsers) {
        mContext = context;
        this.mData = selectUsers;
        mDrawable = context.getResources().getDrawable(R.drawable.nopeopleheadimage);
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.nopeopleheadimage).showImageOnFail(R.drawable.nopeopleheadimage)
                .showImageOnLoading(R.drawable.nopeopleheadimage).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)).build();
    }

    /**
     * Takes effect only when cells are rebound, for example after notifyDataSetChanged.
     */
    public void setShowDelete(boolean isshow){
        isShow = isshow;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its ViewHolder is stored as the tag; recycled cells reuse
        // that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_userinfo_gridview, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_person_head);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.delete = (ImageView) convertView.findViewById(R.id.x_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, including recycled cells, so the current flag always wins over the
        // cell's previous state.
        holder.delete.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        final User user = mData.get(position);

        try {
            holder.textView.setText(user.getName());
            // The name tag lets the load callback detect a cell that has been rebound.
            holder.imageView.setTag(user.getName());
            if (!TextUtils.isEmpty(user.getMinHeadURL())) {
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(
                        mContext, user.getMinHeadURL()), holder.imageView,
                        options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Re-displays only if the view still carries this user's name and
                                // the URL is still non-empty; otherwise it falls back to the
                                // placeholder.
                                if (TextUtils.equals(user.getName(), (CharSequence) view.getTag()) && !TextUtils.isEmpty(user.getMinHeadURL())) {
                                    ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, user.getMinHeadURL()),
                                            (ImageView) view, options);
                                } else {
                                    ((ImageView) view).setImageDrawable(mDrawable);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            } else {
                holder.imageView.setImageDrawable(mDrawable);
            }
        } catch (Exception e) {
            // Any exception while binding is printed, and the cell is returned as it stands.
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        ImageView delete;
        TextView textView;
    }

    /**
     * After refreshing, an empty list hides both views; with items, both are shown only if the
     * check box was GONE, so a check box set INVISIBLE elsewhere is left alone. Example: 0 users
     * makes both GONE, and adding one makes both VISIBLE again.
     */
    public void notifyDataSetChanged(CheckBox confirm_ckb, GridView noScrollgridview) {
        notifyDataSetChanged();
        int size = mData.size();
        if (size == 0) {
            confirm_ckb.setVisibility(View.GONE);
            noScrollgridview.setVisibility(View.GONE);
        } else {
                if (View.GONE == confirm_ckb.getVisibility()) {
                    confirm_ckb.setVisibility(View.VISIBLE);
                    noScrollgridview.setVisibility(View.VISIBLE);

                }
        }
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
