package com.alritro.nest.message.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.park.R;

/**
 * <b>功能：</b>图片消息详情的图片墙，每项一张图片URL<br>
 */
public class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] urls;
    private DisplayImageOptions options;

    public ImageGridAdapter(Context context, String[] urls) {
        inflater = LayoutInflater.from(context);
        this.urls = urls;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.msg_image_default)
                .showImageOnFail(R.drawable.msg_image_default)
                .showImageOnLoading(R.drawable.msg_image_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.length;
    }

    @Override
    public String getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_image, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.msg_image);
        ImageLoader.getInstance().displayImage(getItem(position), image, options);
        return convertView;
    }
}
