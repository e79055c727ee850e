/*
 * A cell with two TextViews inflated from table_cell_text_horizontal: a title and a subtitle, each
 * with text and color setters. The subtitle is hidden when it is given empty text or resource 0,
 * but the title never is. setEnabled passes only to the title, and getTitleView exposes the title
 * view for direct styling.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

public class UIHorizontalTextTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private TextView subtitleView;

    public UIHorizontalTextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Only the title follows the enabled state; the subtitle keeps its look.
        titleView.setEnabled(enabled);
    }

    /**
     * Returns the live view, so changes made through it take effect without going through setTitle
     * or setTitleTextColor.
     */
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();

        titleView = (TextView)findViewById(R.id.title);
        subtitleView = (TextView)findViewById(R.id.subtitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text_horizontal;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public String getSubtitle() {
        return subtitleView.getText().toString();
    }

    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    public void setSubtitle(String subtitle) {
        // A hidden subtitle keeps its old text, which getSubtitle still returns.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitle(int subtitleResId) {
        // Resource id 0 hides the subtitle, the same as empty text does.
        if (subtitleResId == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitleResId);
        }
    }

}
