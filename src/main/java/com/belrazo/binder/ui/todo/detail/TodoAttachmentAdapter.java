/*
 * Backs a list that shows a header row (the "add file" entry) at position 0, followed by one row
 * per `BinderReference`. Row p > 0 maps to references[p-1], so the count is size+1 and the header
 * has no item. `getView` inflates a row for its type once, then `bindView` refreshes it on every
 * call, including recycled rows. Each row shows only the first file of its reference. Clicks reach
 * `OnActionsListener` split by entity type, and `readOnly` and `isCompleted` decide which parts
 * are enabled.
 */
package com.belrazo.binder.ui.todo.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.util.ArrayList;
import java.util.List;

/******************************************************
 * Adapter for TODO's attachment list.
 *
 ******************************************************/
public class TodoAttachmentAdapter extends BaseAdapter {

    /**
     * Receives header and item clicks and is asked during binding whether the to-do is completed.
     */
    private OnActionsListener actionsListener;
    /**
     * Affects only the header row; the setter does not refresh the list, so the change shows at
     * the next bind.
     */
    private boolean readOnly;

    public interface OnActionsListener {
        boolean isCompleted();
        void onAddFileClick(View view);
        void onItemClicked(BinderFile binderFile);
        void onItemClicked(BinderPage binderPage);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Header row clicks are forwarded only when a listener exists.
     */
    private final View.OnClickListener addFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionsListener != null) {
                actionsListener.onAddFileClick(v);
            }
        }
    };

    private final View.OnClickListener fileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The holder is the row's tag, and its position is rewritten on each bind, so the
            // click resolves to the item the row currently shows.
            FileViewHolder vh = (FileViewHolder) v.getTag();
            BinderReference ref = (BinderReference) getItem(vh.position);
            if (ref == null || ref.getFiles() == null || ref.getFiles().isEmpty()) {
                return;
            }
            // Only the first file of the reference is opened; entities that are neither
            // `BinderFile` nor `BinderPage` are ignored.
            EntityBase file = ref.getFiles().get(0);
            if ( file != null && actionsListener != null) {
                if (file instanceof BinderFile) {
                    actionsListener.onItemClicked((BinderFile) file);
                } else if (file instanceof BinderPage) {
                    actionsListener.onItemClicked((BinderPage) file);
                }

            }
        }
    };

    private final View.OnLongClickListener fileLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    /**
     * Display order; the reference at index i appears at row i+1.
     */
    private List<BinderReference> references = new ArrayList<>();

    public TodoAttachmentAdapter(OnActionsListener l) {
        actionsListener = l;
    }

    public void add(BinderReference ref) {
        // `contains` uses `equals`, so an equal reference already present is ignored and no
        // refresh happens.
        if (!references.contains(ref)) {
            references.add(ref);
            notifyDataSetChanged();
        }
    }

    public void remove(BinderReference ref) {
        // Removes the first equal reference and refreshes even when nothing matched.
        references.remove(ref);
        notifyDataSetChanged();
    }

    public void addAll(List<BinderReference> refs) {
        // Replaces the whole content; a null list leaves only the header.
        references.clear();
        if (refs != null) {
            references.addAll(refs);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty list still yields a count of 1.
        return references.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // With two references, position 0 gives null (the header), position 2 gives
        // `references.get(1)` and position 3 gives null.
        Object obj = null;
        if (references != null
                && (position - 1) >= 0
                && (position - 1 < references.size())) {
            obj = references.get(position - 1);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row always comes from the same view type, because of `getItemViewType` and
        // `getViewTypeCount`, so its tag holds the matching holder.
        if (convertView == null) {
            convertView = createView(parent.getContext(), position, parent);
        }
        bindView(convertView, parent.getContext(), position);
        return convertView;
    }

    private void bindView(View view, Context context, int position) {
        final int type = getItemViewType(position);
        switch (type) {
            case 1: {
                view.setEnabled(!readOnly);
                HeaderViewHolder vh = (HeaderViewHolder) view.getTag();
                if (vh.addFileTextView != null && actionsListener != null) {
                    // Read-only wins over completion state; the break leaves the switch with the
                    // text disabled.
                    if (readOnly) {
                        vh.addFileTextView.setEnabled(false);
                        break;
                    }
                    // When not read-only, the add-file text is enabled only while the to-do is not
                    // completed.
                    vh.addFileTextView.setEnabled(actionsListener.isCompleted() ? false : true);
                }
                break;
            }
            case 0: {
                FileViewHolder vh = (FileViewHolder) view.getTag();
                // recycled views must point at the item they now show
                vh.position = position;
                BinderReference ref = (BinderReference) getItem(position);
                // A reference with no files is left without new binding.
                if ( ref.getFiles() != null && ref .getFiles().size() > 0 ) {
                    String fileName = null;
                    BinderPage defPage = null;
                    EntityBase file = ref.getFiles().get(0);
                    if (file != null) {
                        if (file instanceof BinderFile) {
                            BinderFile binderFile = (BinderFile) file;
                            defPage = binderFile.getFirstPage();
                            fileName = binderFile.getName();
                        } else if (file instanceof BinderPage) {
                            defPage = (BinderPage) file;
                            fileName = defPage.getName();
                        }

                        // Thumbnail choice: no page gives the unknown-file icon, page type 0 gives
                        // a generated whiteboard placeholder, and any other type is loaded through
                        // Glide.
                        if (defPage == null) {
                            // use default image
                            vh.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                        } else if (defPage.getType() == 0) {
                            // Page type 0 gets a generated whiteboard placeholder.
                            vh.fileThumbImageView.setImageDrawable(BinderPageUtil.createWhiteboardHolder(defPage));
                        } else {
                            // Loads with the application context, and
                            // `signatureOf(PageThumbKey.obtain(defPage))` adds that key to Glide's
                            // cache key for the thumbnail, with the unknown-file icon shown until
                            // it loads.
                            RequestBuilder<Drawable> requestBuilder = Glide.with(ApplicationDelegate.getContext())
                                    .asDrawable()
                                    .load(defPage);
                            RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
                            requestBuilder.apply(RequestOptions.signatureOf(PageThumbKey.obtain(defPage))
                                            .centerCrop().placeholder(R.drawable.file_unknownfile))
                                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                                    .into(vh.fileThumbImageView);
                        }

                        // Falls back to a name derived from the page when the file or page has
                        // none; `defPage` may be null here.
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = BinderPageUtil.getDefaultFileName(defPage);
                        }

                    } else {
                        // use default image
                        vh.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                    }

                    // Setting "" explicitly keeps a recycled row from showing the previous item's
                    // name.
                    if (!TextUtils.isEmpty(fileName)) {
                        vh.fileNameTextView.setText(fileName);
                    } else {
                        vh.fileNameTextView.setText("");
                    }

                    // File names are shown disabled once the to-do is completed.
                    vh.fileNameTextView.setEnabled(actionsListener.isCompleted() ? false : true);

                }

                break;
            }
        }
    }

    private View createView(Context context, int position, ViewGroup parent) {
        View v = null;
        // The type decides the layout; rows are inflated without a parent.
        int type = getItemViewType(position);
        switch (type) {
            case 1: {
                v = LayoutInflater.from(context).inflate(R.layout.task_attachment_file_header, null);
                HeaderViewHolder vh = new HeaderViewHolder(v, addFileClickListener);
                v.setTag(vh);
                break;
            }
            case 0: {
                v = LayoutInflater.from(context).inflate(R.layout.task_attachment_file, null);
                FileViewHolder vh = new FileViewHolder(v, fileClickListener, fileLongClickListener);
                // Initial value only; `bindView` overwrites it every time the row is bound.
                vh.position = position;
                v.setTag(vh);
                break;
            }

            default:
                break;
        }
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 1); every other row is a file (type 0).
        if (position == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so the header and file rows are recycled separately.
        return 2;
    }

    /**
     * `position` is the list row the holder currently represents, read by `fileClickListener`.
     */
    private static class FileViewHolderBase {
        public TextView fileNameTextView;
        public ImageView fileThumbImageView;
        public int position;
    }

    /**
     * Listeners go on the row's root view, and the click handler finds this holder through the
     * view's tag.
     */
    public class FileViewHolder extends FileViewHolderBase {
        public FileViewHolder(View v, View.OnClickListener l, View.OnLongClickListener ll) {
            fileThumbImageView = (ImageView) v.findViewById(R.id.iv_file_thumbnail);
            fileNameTextView = (TextView) v.findViewById(R.id.tv_file_name);
            v.setOnClickListener(l);
            v.setOnLongClickListener(ll);
        }
    }

    /**
     * The whole header row, not only the add-file text, carries the add-file click listener.
     */
    private static class HeaderViewHolder {
        public TextView addFileTextView;
        public ImageView thumbImageView;
        public HeaderViewHolder(View v, View.OnClickListener l) {
            addFileTextView = (TextView) v.findViewById(R.id.add_file_text_view);
            v.setOnClickListener(l);
            thumbImageView = (ImageView) v.findViewById(R.id.iv_file_thumbnail);
        }
    }
}
