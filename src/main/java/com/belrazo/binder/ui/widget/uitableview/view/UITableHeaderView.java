package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * The title row above a group; it hides its title when there is none.
 */
public class UITableHeaderView extends UITableItemView {
    private TextView titleView;

    public UITableHeaderView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_header;
    }

    @Override
    protected void initChildViews() {
        // Called from the base constructor after inflating, before this class's constructor body
        // runs. titleView must not get a field initializer, or it would be reset to null.
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setTitle(String title) {
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
    }
}
