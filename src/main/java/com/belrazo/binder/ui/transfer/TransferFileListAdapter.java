/*
 * List adapter for the transfer file browser. It inflates row_file_entry, keeps the row's views in
 * a ViewHolder stored as the view tag, and fills each row by entry type. Folders and drives get a
 * fixed icon and a disclosure arrow. Files get a size and modified line plus either a Glide
 * thumbnail loaded from a TransferGetThumbnailTask model or an icon chosen from the MIME type. One
 * Glide request builder, made in the constructor, is reused for every thumbnail load.
 */
package com.belrazo.binder.ui.transfer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;

public class TransferFileListAdapter extends FileBrowserAdapter<TransferFileEntry> {

    private TransferAPI api = null;
    private String appFolder = null;
    /**
     * Shared template with disk caching off, center crop and cross-fade; each load call builds a
     * new request from it.
     */
    RequestBuilder<Drawable> thumbnailRequest = null;

    public TransferFileListAdapter(Context context, TransferAPI api,
            String downloadFolder,
            TransferFileListFragment fragment) {
        super(context);
        this.api = api;
        this.appFolder = downloadFolder;
        this.thumbnailRequest = Glide.with(context)
                .asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                ;

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.row_file_entry, null);
        viewHolder.mLayoutEntry = (LinearLayout) view.findViewById(R.id.layout_entry);
        viewHolder.mIcon = (ImageView) view.findViewById(R.id.iv_icon_left);
        viewHolder.mTextView1 = (TextView) view.findViewById(android.R.id.text1);
        viewHolder.mTextView2 = (TextView) view.findViewById(android.R.id.text2);
        viewHolder.mDisclosure = (ImageView) view.findViewById(R.id.iv_disclosure);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TransferFileEntry entry = getItem(position);

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.mLayoutEntry.setBackgroundResource(R.drawable.list_cell_bg);
        String text2 = "";

        switch (entry.mType) {
            case ENTRY_FOLDER:
                viewHolder.mIcon.setImageResource(R.drawable.folder);
                viewHolder.mTextView1.setText(entry.mFileName);
                viewHolder.mTextView2.setText(text2);
                viewHolder.mDisclosure.setVisibility(View.VISIBLE);
                viewHolder.mTextView2.setVisibility(View.GONE);
                break;
            case ENTRY_DRIVE:
                viewHolder.mIcon.setImageResource(R.drawable.driver);
                viewHolder.mTextView1.setText(entry.mFileName);
                viewHolder.mTextView2.setText(text2);
                viewHolder.mDisclosure.setVisibility(View.VISIBLE);
                viewHolder.mTextView2.setVisibility(View.GONE);
                break;
            case ENTRY_FILE:
                // Size is formatted with the application context, followed by the entry's modified
                // value as given.
                text2 = String.format("%s, %s", Formatter.formatFileSize(
                        ApplicationDelegate.getContext(), entry.mSize), entry.mModified);
                viewHolder.mTextView1.setText(entry.mFileName);
                viewHolder.mTextView2.setText(text2);
                viewHolder.mTextView2.setVisibility(View.VISIBLE);
                viewHolder.mDisclosure.setVisibility(View.GONE);

                if (entry.mHasThumbnail) {
                    // The thumbnail task is the Glide model; loading into the ImageView replaces
                    // any earlier request on that view.
                    TransferGetThumbnailTask task = new TransferGetThumbnailTask(api, entry,
                            appFolder);
                    thumbnailRequest.load(task)
                        .into(viewHolder.mIcon);
                } else {
                    // Entries without a thumbnail get a type icon instead.
                    viewHolder.mIcon.setImageResource(getFileIconRes(entry));
                }
                break;
        }
    }

    /**
     * Entries that have a thumbnail and whose mThumbnail equals "" are set back to null; the
     * fragment calls this before each reload and before listing a folder.
     */
    public void resetThumbnailDownloadState() {

        for (int i = 0; i < this.getCount(); i++) {
            if (this.getItem(i).mHasThumbnail && this.getItem(i).mThumbnail != null
                    && this.getItem(i).mThumbnail.equals("")) {
                this.getItem(i).mThumbnail = null;
            }
        }
    }

    /**
     * Cached row views, stored as the tag in newView and read back in bindView and by the
     * fragment's recycler listener.
     */
    protected static class ViewHolder {
        public LinearLayout mLayoutEntry;
        public ImageView mIcon;
        public TextView mTextView1;
        public TextView mTextView2;
        public ImageView mDisclosure;
    }

    /**
     * The first matching substring wins, in this order, on the lowercased type: "Video/MP4" gives
     * the video icon, "application/vnd.ms-excel" the Excel icon, and an unmatched type the generic
     * file icon. mMimeType must not be null.
     */
    private int getFileIconRes(TransferFileEntry entry) {
        int iconRes = R.drawable.file;
        String mimeType = entry.mMimeType.toLowerCase();
        if (mimeType.contains("video")) {
            iconRes = R.drawable.file_video;
        } else if (mimeType.contains("audio")) {
            iconRes = R.drawable.file_audio;
        } else if (mimeType.contains("image/")) {
            iconRes = R.drawable.file_image;
        } else if (mimeType.contains("text")) {
            iconRes = R.drawable.file_text;
        } else if (mimeType.contains("zip")) {
            iconRes = R.drawable.file_zip;
        } else if (mimeType.contains("powerpoint")) {
            iconRes = R.drawable.file_ppoint;
        } else if (mimeType.contains("msword")) {
            iconRes = R.drawable.file_word;
        } else if (mimeType.contains("ms-excel")) {
            iconRes = R.drawable.file_excel;
        } else if (mimeType.contains("pdf")) {
            iconRes = R.drawable.file_pdf;
        }
        return iconRes;
    }
}
