/*
 * Fallback container that shows a file's name and readable size instead of page content. Every
 * constructor runs init to look up the two text views in the inflated layout. When attached to a
 * window, it reads the BinderFile from its view tag and fills the texts, leaving them untouched
 * for any other tag.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;

public class UnknownPageContainer extends PageContainer {

    private TextView fileNameView;
    private TextView fileSizeView;

    public UnknownPageContainer(Context context) {
        super(context);
        init();
    }

    public UnknownPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnknownPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The tag is the entity PageFragment set before adding this view; a BinderPage or null tag
        // shows nothing.
        Object tag = getTag();
        if (tag instanceof BinderFile) {
            if (fileNameView != null) {
                fileNameView.setText(((BinderFile) tag).getName());
            }

            if (fileSizeView != null) {
                BinderResource res = ((BinderFile) tag).getOriginalResource();
                // Without an original resource the size text is left as the layout defines it.
                if (res != null) {
                    long length = res.getContentLength();
                    // Turns the byte count into a short locale-aware size string.
                    fileSizeView.setText(Formatter.formatFileSize(getContext(), length));
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_unknown_page;
    }

    protected void init() {
        // If the layout lacks these ids the fields stay null, and onAttachedToWindow skips them.
        fileNameView = (TextView) super.findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) super.findViewById(R.id.tv_file_size);
    }
}
