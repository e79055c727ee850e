/*
 * Binds one grid cell to a BinderPage and routes taps either to selection or to preview. bind
 * chooses content by the view type the adapter assigned: media pages get the thumbnail plus a play
 * button, the other types only the thumbnail. The shared MultiSelector decides whether a tap
 * toggles selection, and the checkbox and page number are refreshed from it on every bind.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;

public class PageViewHolder extends SwappingHolder implements View.OnClickListener {
    private final ImageView thumbnailView;
    private final ImageView webIndicator;
    private final TextView pageInfoView;
    private final ImageView mediaPlayButton;
    private final ImageView mediaIconView;
    private final CheckBox selectedCheckBox;
    private final TextView commentsView;
    private final TextView newIndicator;

    private final MultiPagesAdapter.OnPreviewClickListener previewListener;

    private BinderPage page;

    public PageViewHolder(View view, MultiSelector multiSelector,
                          MultiPagesAdapter.OnPreviewClickListener listener) {
        super(view, multiSelector);
        this.previewListener = listener;

        // The whole cell is the click target; onClick decides on each tap between selection and
        // preview.
        view.setOnClickListener(this);

        // Optional views are null-checked wherever they are used, so a layout may omit the
        // checkbox, page number, play button or media icon.
        pageInfoView = (TextView)view.findViewById(R.id.tv_page_info);
        selectedCheckBox = (CheckBox) view.findViewById(R.id.iv_page_selected);
        commentsView = (TextView) view.findViewById(R.id.tv_page_comments);
        newIndicator = (TextView) view.findViewById(R.id.iv_new_indicator);
        newIndicator.setVisibility(View.GONE);

        thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        webIndicator = (ImageView) view.findViewById(R.id.web_indicator);
        mediaPlayButton = (ImageView)view.findViewById(R.id.iv_media_play);
        if (mediaPlayButton != null) {
            mediaPlayButton.setVisibility(View.GONE);
        }

        mediaIconView = (ImageView) view.findViewById(R.id.media_icon);
    }

    @Override
    public void onClick(View v) {
        // When the selector takes the tap, the checkbox and listener both receive the holder's
        // activated state after the tap; otherwise the tap opens the page preview.
        if (mMultiSelector.tapSelection(this)) {
            if (selectedCheckBox != null) {
                selectedCheckBox.setChecked(super.isActivated());
            }
            if (previewListener != null) {
                previewListener.onPreviewSelected(page, super.isActivated());
            }
        } else  if (previewListener != null){
            previewListener.onPreviewClick(page);
        }
    }

    public void bind(BinderPage page) {
        this.page = page;

        // The type is the one getItemViewType returned for this position, so it matches the layout
        // inflated in onCreateViewHolder.
        int type = getItemViewType();
        switch (type) {
            case MultiPagesAdapter.ITEM_VIEW_TYPE_MEDIA:
                bindMedia();
                break;

            case MultiPagesAdapter.ITEM_VIEW_TYPE_IMAGE:
            case MultiPagesAdapter.ITEM_VIEW_TYPE_WEB:
            case MultiPagesAdapter.ITEM_VIEW_TYPE_WHITEBOARD:
                loadThumbnail();
                break;
        }

        if (selectedCheckBox != null) {
            selectedCheckBox.setVisibility(mMultiSelector.isSelectable() ? View.VISIBLE : View.GONE);
            // Selection is looked up by position with id 0, so the checked state follows the
            // position in the list.
            selectedCheckBox.setChecked(mMultiSelector.isSelected(getPosition(), 0L));
        }

        if (pageInfoView != null) {
            // Positions are zero-based, so the first cell shows 1.
            pageInfoView.setText(String.valueOf(getPosition() + 1));
        }
    }

    private void bindMedia() {
        loadThumbnail();
        if (mediaPlayButton != null) {
            // Tagging the button with the page lets code that receives only the view find the
            // page.
            mediaPlayButton.setTag(page);
            mediaPlayButton.setImageResource(R.drawable.play_button);
            mediaPlayButton.setVisibility(View.VISIBLE);
        }

        if (mediaIconView != null) {
            mediaIconView.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        if (page == null) {
            return;
        }
        String thumbnailPath = page.getThumbnailPath();
        if (thumbnailView != null) {
            // Pages with no thumbnail path get a generated placeholder drawable instead of a load
            // request.
            if (TextUtils.isEmpty(thumbnailPath)) {
                thumbnailView.setImageDrawable(BinderPageUtil.createWhiteboardHolder(page));
            } else {
                MXImageLoader.loadPageThumbnail(thumbnailView, thumbnailPath);
            }
        }
    }
}
