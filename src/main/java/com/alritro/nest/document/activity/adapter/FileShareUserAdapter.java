/*
 * Lists the users a file is shared with, one row per FileBean, each showing a round avatar and the
 * user's name. The constructor builds one set of DisplayImageOptions that every row shares.
 * getView reuses the recycled row view when one is given and sets both views again on every call.
 */
package com.alritro.nest.document.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.park.R;

import java.util.List;

public class FileShareUserAdapter extends ArrayAdapter<FileBean> {

    private LayoutInflater inflater;
    private Context context;
    private DisplayImageOptions options;

    public FileShareUserAdapter(Context context, List<FileBean> objects) {
        // Resource id 0 is passed because the overridden getView inflates its own layout and does
        // not use the ArrayAdapter resource.
        super(context, 0, objects);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // One no-head drawable covers an empty URI, a failed load and the loading phase, so each
        // of those cases shows the same placeholder. Memory and disk caching let rows scrolled
        // back into view reuse bitmaps, and RoundedBitmapDisplayer(90) rounds the corners with a
        // 90 pixel radius.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.nopeopleheadimage)
                .showImageOnFail(R.drawable.nopeopleheadimage)
                .showImageOnLoading(R.drawable.nopeopleheadimage)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(90)).build();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        FileBean fileBean = getItem(position);

        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the layout's params without
            // adding the row to the list itself.
            convertView = inflater.inflate(R.layout.item_document_share_user, parent, false);
        }

        // 头像
        ImageView shareUserImageView = (ImageView) convertView.findViewById(R.id.item_document_share_user_image);
        String minUserHead = fileBean.getMinUserHead();

        NSMeapLogger.i("minUserHead :: " + minUserHead);

        // Binding on every call lets Universal Image Loader replace the request a recycled
        // ImageView still held for an earlier row.
        ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, minUserHead),
                shareUserImageView, options);

        // 姓名
        TextView shareUserNameTextView = (TextView) convertView.findViewById(R.id.item_document_share_user_name);
        shareUserNameTextView.setText(fileBean.getUserName());

        return convertView;
    }
}
