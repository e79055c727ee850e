/*
 * A row holder for a page chooser list. The constructor looks up child views that a layout may or
 * may not contain, and hides the selection box, the new indicator, the play button and the info
 * button. bind stores the row's DecoratedFile, then loads a thumbnail, video art and the name
 * according to the row's view type. A tap on the row is sent to the file-item listener for
 * folders, or to the preview listener for BinderFile sources. currentFile is shared by bind, the
 * loaders and onClick, so taps do nothing until bind has been given a non-null file.
 */
package com.belrazo.binder.ui.chooser.file;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.files.SwappingHolder;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;

public class PageSelectViewHolder extends SwappingHolder implements View.OnClickListener {

    private final FilesAdapter.OnFileItemClickListener fileItemClickListener;
    private final SelectPageAdapter.OnPreviewClickListener previewClickListener;

    private final TextView pageInfoView;
    private final CheckBox selectedCheckBox;
    private final TextView commentsView;
    private final TextView newIndicatorView;
    private final ImageView thumbnailView;
    private final ImageView webIndicatorView;
    private final ImageView playButtonView;
    private final ImageView mediaIconView;
    private final TextView nameView;
    private final ImageView infoButtonView;

    /**
     * Stays null until bind receives a non-null file; a later bind(null) keeps the previous file.
     */
    private DecoratedFile currentFile;

    public PageSelectViewHolder(View itemView, MultiSelector selector,
                                SelectPageAdapter.OnPreviewClickListener previewClickListener,
                                FilesAdapter.OnFileItemClickListener fileItemClickListener) {
        super(itemView, selector);
        this.previewClickListener = previewClickListener;
        this.fileItemClickListener = fileItemClickListener;

        // The whole row is the tap target; child views get no listeners here.
        itemView.setOnClickListener(this);

        pageInfoView = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectedCheckBox = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        // findViewById can return null because the row layouts differ, so every field below is
        // null-checked wherever it is used.
        if (selectedCheckBox != null)
            selectedCheckBox.setVisibility(View.GONE);
        commentsView = (TextView) itemView.findViewById(R.id.tv_page_comments);
        newIndicatorView = (TextView) itemView.findViewById(R.id.iv_new_indicator);
        if (newIndicatorView != null) {
            newIndicatorView.setVisibility(View.GONE);
        }
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        webIndicatorView = (ImageView) itemView.findViewById(R.id.web_indicator);
        playButtonView = (ImageView) itemView.findViewById(R.id.iv_media_play);
        if (playButtonView != null) {
            playButtonView.setVisibility(View.GONE);
        }
        mediaIconView = (ImageView) itemView.findViewById(R.id.media_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        infoButtonView = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoButtonView != null) {
            infoButtonView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (currentFile != null) {
            // Folders go to the file listener with the holder's position and id. If a folder
            // arrives with no file listener set, control falls through to the preview branch,
            // which acts only when the source is a BinderFile.
            if (currentFile.isFolder() && fileItemClickListener != null) {
                fileItemClickListener.onFileCellClick(itemView, getPosition(), getItemId());
            } else if (previewClickListener != null) {
                EntityBase obj = currentFile.getSource();
                if (obj instanceof BinderFile) {
                    previewClickListener.onPreviewClick(currentFile);
                }
            }
        }
    }

    public void bind(DecoratedFile file) {
        if (file != null) {
            currentFile = file;

            // View types 2, 3 and 4 only load the thumbnail, type 1 also sets up the play button,
            // and any other type does no image work.
            int itemViewType = getItemViewType();
            switch (itemViewType) {
                case 2:
                case 3:
                case 4:
                    loadThumbnail();
                    break;
                case 1:
                    bindVideo();
                    break;
                default:
                    break;
            }
            // The name is set for every non-null file, whatever its view type.
            if (nameView != null)
                nameView.setText(currentFile.getName());
        }
    }

    /**
     * Shown as plain decimal text, so 7 becomes "7"; layouts without the page-info view ignore the
     * call.
     */
    public void setPageNumber(int pageNumber) {
        if (pageInfoView != null)
            pageInfoView.setText(String.valueOf(pageNumber));
    }


    /**
     * Uses the same thumbnail as image rows, then tags the play button with the current file,
     * gives it the play drawable and hides the media icon.
     */
    private void bindVideo() {
        loadThumbnail();
        if (playButtonView != null) {
            playButtonView.setTag(currentFile);
            playButtonView.setImageResource(R.drawable.play_button);
        }
        if (mediaIconView != null) {
            mediaIconView.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        if (currentFile != null) {
            String path = currentFile.getThumbnailPath();
            if (thumbnailView != null) {
                // With a null or empty path, a placeholder is built from the BinderFile's first
                // page. If the source is not a BinderFile, the image view is left as it was.
                if (TextUtils.isEmpty(path)) {
                    EntityBase obj = currentFile.getSource();
                    if (obj instanceof BinderFile) {
                        BinderFile file = (BinderFile) obj;
                        thumbnailView.setImageDrawable(BinderPageUtil.createWhiteboardHolder(file.getFirstPage()));
                    }
                } else {
                    MXImageLoader.loadPageThumbnail(thumbnailView, path);
                }
            }
        }
    }
}
