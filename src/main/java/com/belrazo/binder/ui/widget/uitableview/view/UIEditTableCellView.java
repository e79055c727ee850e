/*
 * A cell with a fixed title label and an editable text field inflated from table_cell_edit, whose
 * contents can be read back as strings. Setting empty text or resource 0 hides the field instead
 * of clearing it, so getSubtitle then still returns the text it held before. Only the field
 * follows setEnabled; the title keeps its own state.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

public class UIEditTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private EditText subtitleView;

    public UIEditTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabling stops editing of the field. The title is left alone.
        subtitleView.setEnabled(enabled);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();

        titleView = (TextView)findViewById(R.id.title);
        subtitleView = (EditText)findViewById(R.id.subtitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_edit;
    }

    public String getTitle() {
        return titleView.getText().toString();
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

    public void setSubtitle(String subtitle) {
        // Null and empty both hide the field. A later non-empty value makes it visible again and
        // replaces its text.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitle(int subtitleResId) {
        // Resource id 0 is treated as no subtitle, just as empty text is.
        if (subtitleResId == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitleResId);
        }
    }
}
