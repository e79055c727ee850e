/*
 * Binds one file, folder, page or section entry to a recycled row or tile, and turns taps on it
 * into listener calls. The adapter creates the holder and then calls bind for each position. bind
 * stores the DecoratedFile that onClick and loadPreview read later, so taps before the first bind
 * do nothing. Views that a layout does not contain are left null, so most are checked before use.
 * Selection state lives in the MultiSelector shared with the adapter, which decides whether
 * checkboxes and the info button show and whether a tap selects an item or opens it.
 */
package com.belrazo.binder.ui.files;

import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BitmapBorderTransformation;
import com.squareup.picasso.Transformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileViewHolder extends SwappingHolder implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(FileViewHolder.class);
    public final ImageView icon;
    public final ImageView thumbnail;
    private final TextView nameView;
    private final TextView subtitleView;
    private final TextView commentCountView;
    private final ProgressBar progressBar;
    private final ImageView groupIndicator;
    private final CheckBox checkBox;
    private final ImageView infoButton;
    /**
     * Fixed at construction; it chooses between list and tile rendering in bind and loadPreview.
     */
    private FilesAdapter.FileViewMode viewMode;

    private FilesAdapter.OnFileItemClickListener listener;
    /**
     * Set by bind and null until then, which onClick treats as nothing to act on.
     */
    private DecoratedFile decoratedFile;

    /**
     * Together with folderSelectable, decides whether a checkbox may appear in selection mode; a
     * folder that is not selectable opens on tap even while selecting.
     */
    private final boolean fileSelectable;
    private final boolean folderSelectable;


    private static Transformation borderTransformation = new BitmapBorderTransformation();

    /**
     * Delegates to the five-argument constructor, so folders are not selectable but files are.
     */
    public FileViewHolder(View itemView,
                          MultiSelector multiSelector,
                          FilesAdapter.FileViewMode viewMode,
                          FilesAdapter.OnFileItemClickListener listener,
                          View.OnCreateContextMenuListener menuListener) {
        this(itemView, multiSelector, viewMode, false, listener);
    }

    public FileViewHolder(View itemView,
                          MultiSelector multiSelector,
                          FilesAdapter.FileViewMode viewMode,
                          boolean folderSelectable,
                          boolean fileSelectable,
                          FilesAdapter.OnFileItemClickListener listener) {
        super(itemView, multiSelector);
        this.viewMode = viewMode;

        this.folderSelectable = folderSelectable;
        this.fileSelectable = fileSelectable;

        this.listener = listener;
        // The whole item is the click target; onClick tells it apart from the info button by view
        // id.
        itemView.setOnClickListener(this);

        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        icon = (ImageView) itemView.findViewById(R.id.iv_icon);

        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);

        infoButton = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }


        subtitleView = (TextView) itemView.findViewById(R.id.tv_details);
        groupIndicator = (ImageView) itemView.findViewById(R.id.group_indicator_container);

        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_uploading);

        commentCountView = (TextView) itemView.findViewById(R.id.tv_page_comments);
    }

    /**
     * Files are always selectable through this constructor.
     */
    public FileViewHolder(View itemView, MultiSelector multiSelector, FilesAdapter.FileViewMode viewMode, boolean folderSelectable,
                          FilesAdapter.OnFileItemClickListener listener) {
        this(itemView, multiSelector, viewMode, folderSelectable, true, listener);
    }

    public void setSubtitle(CharSequence subtitle) {
        if (subtitleView != null)
            subtitleView.setText(subtitle);
    }

    /**
     * position is used only to read the checked state from the selector, so it must be the adapter
     * position of file.
     */
    public void bind(DecoratedFile file, int position) {
        decoratedFile = file;
        EntityBase src = decoratedFile.getSource();

        if (viewMode == FilesAdapter.FileViewMode.LIST) {
            nameView.setText(file.getName());
            // The list subtitle is the localized modified label with the formatted time, followed
            // by '・' and the formatted size when the file has an original resource; without one,
            // only the time part is shown.
            StringBuffer buf = new StringBuffer();
            buf.append(ApplicationDelegate.getString(R.string.Modified,
                    AndroidUtils.formatFileModifiedTime(ApplicationDelegate.getContext(), file.getUpdatedTime())));
            if (src instanceof BinderFile) {
                BinderResource res = ((BinderFile) src).getOriginalResource();
                if (res != null) {
                    buf.append(String.format("・%s", Formatter.formatFileSize(ApplicationDelegate.getContext(),
                            res.getContentLength())));
                }
            }
            setSubtitle(buf.toString());
        } else {
            nameView.setText(file.getName());
            // In tile mode only group tiles show a subtitle; the adapter fills its text after bind
            // returns.
            int type = getItemViewType();
            if (subtitleView != null) {
                subtitleView.setVisibility(type == FilesAdapter.ITEM_VIEW_TYPE_GROUP ? View.VISIBLE : View.GONE);
            }
        }

        if (checkBox != null) {
            // Folders get a checkbox only when folder selection is allowed and selection mode is
            // on. Files also need their progress finished, so an item still in progress cannot be
            // ticked.
            if (file.isFolder())
                checkBox.setVisibility((folderSelectable && this.mMultiSelector.isSelectable()) ? View.VISIBLE : View.GONE);
            else {
                boolean isVisible = this.mMultiSelector.isSelectable();
                isVisible = file.isProgressDone() ? isVisible : false;
                checkBox.setVisibility(isVisible && fileSelectable ? View.VISIBLE : View.GONE);
            }
            // The checked state is read from the selector because a recycled view still holds the
            // previous item's state.
            checkBox.setChecked(this.mMultiSelector.isSelected(position, 0));
        }

        if (infoButton != null) {
            // The info button is hidden in selection mode and while progress is unfinished; for
            // example, selection off with progress done shows it.
            boolean isGone = this.mMultiSelector.isSelectable();
            isGone = file.isProgressDone() ? isGone : true;
            infoButton.setVisibility(isGone ? View.GONE : View.VISIBLE);
        }

        // Folder icons are fixed drawables; only files go through loadPreview, which relies on
        // decoratedFile being set above.
        if (file.isFolder()) {
            if (icon != null)
                icon.setImageResource(viewMode == FilesAdapter.FileViewMode.TILE ? R.drawable.file_folder_indicator : R.drawable.file_folder_indicator_large);
        } else {
            if (icon != null)
                loadPreview(icon, true);
            if (thumbnail != null) {
                loadPreview(thumbnail, false);
            }
        }

        if (progressBar != null) {
            // The bar shows only for items that ask for progress and have not finished; its value
            // is the total progress truncated to int.
            if (!file.needShowProgress()) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress((int) file.getTotalProgress());
                progressBar.setVisibility(file.isProgressDone() ? View.GONE : View.VISIBLE);
            }
        }

        if (commentCountView != null) {
            // The comment badge gives way to a visible checkbox, so this must run after the
            // checkbox visibility is set above.
            boolean selectable = checkBox != null && checkBox.getVisibility() == View.VISIBLE;
            if (selectable) {
                commentCountView.setVisibility(View.GONE);
            } else {
                // The count comes from a file's first page or from the page itself; no page, or a
                // count of zero, hides the badge.
                BinderPage page = null;
                if (src instanceof BinderFile) {
                    page = ((BinderFile) src).getFirstPage();
                } else if (src instanceof BinderPage) {
                    page = (BinderPage) src;
                }

                if (page != null && page.getCommentCount() > 0) {
                    commentCountView.setVisibility(View.VISIBLE);
                    commentCountView.setText(String.valueOf(page.getCommentCount()));
                } else {
                    commentCountView.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Ignores taps that arrive before the first bind.
        if (decoratedFile == null) {
            return;
        }

        if (v.getId() == R.id.iv_info) {
            if (listener != null) {
                listener.onFileInfoClick(infoButton, super.getLayoutPosition(), getItemId());
            }
        } else {
            // Folders that cannot be selected always open, even in selection mode.
            if (decoratedFile.isFolder() && !this.folderSelectable) {
                if (listener != null)
                    listener.onFileCellClick(itemView, getLayoutPosition(), getItemId());
                return;
            }

            // When the selector takes the tap, the checkbox mirrors the holder's activated state
            // and the listener gets the new selection. Otherwise the tap is an ordinary open.
            if (this.mMultiSelector.tapSelection(this)) {
                if (checkBox != null)
                    checkBox.setChecked(isActivated());
                if (listener != null)
                    listener.onFileCellSelected(itemView, getLayoutPosition(), getItemId(), isActivated());
            } else {
                if (listener != null)
                    listener.onFileCellClick(itemView, getLayoutPosition(), getItemId());
            }
        }


    }

    /**
     * Picks a color by cycling through GROUP_PAGE_COLORS, so with N colors index N reuses the
     * first one. The color is also stored on the bound file as its flag color.
     */
    public void setGroupBackgroundColor(int position) {
        int color = AppDefs.GROUP_PAGE_COLORS[position % AppDefs.GROUP_PAGE_COLORS.length];

        if (decoratedFile != null) {
            decoratedFile.setFlagColor(color);
        }

        if (groupIndicator != null) {
            groupIndicator.setBackgroundColor(color);
        }
    }

    /**
     * Uses one of three sources: an unknown-file placeholder sized for the view mode when there is
     * no page, a locally built holder for whiteboard pages, and otherwise a Glide load of the
     * page.
     */
    private void loadPreview(final ImageView img, boolean isCenterCrop) {
        BinderPage page = decoratedFile.getPage();
        if (page == null) {
            if (viewMode == FilesAdapter.FileViewMode.TILE)
                img.setImageResource(R.drawable.files_unknown_big);
            else
                img.setImageResource(R.drawable.file_unknownfile);
        } else {
            // type 0 is a whiteboard page
            if (page.getType() == Constants.BinderPageType.PAGE_TYPE_WHITEBOARD) {
                img.setImageDrawable(BinderPageUtil.createWhiteboardHolder(page));
            } else {
                RequestBuilder<Drawable> request = Glide.with(ApplicationDelegate.getContext()).asDrawable().load(page);
                RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
                // The signature from PageThumbKey is part of Glide's cache key, so a page whose
                // key changes is loaded again rather than served from cache. The image is
                // center-cropped and cross-faded in.
                request.apply(RequestOptions.signatureOf(PageThumbKey.obtain(page)).centerCrop())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(img);
            }
        }
    }
}
