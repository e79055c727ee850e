/*
 * Supplies the settings list rows. Rows of the customize view type get a usage layout with a
 * progress bar and status text, while every other type uses the parent adapter's row with
 * horizontal padding added and extra bottom padding on rows that end a group. The inflated usage
 * row is kept in a field, so updateUsageView can refresh it from outside the normal bind pass.
 * bindView routes customize rows through that same method.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.adapter.CellMenuPreferenceFilterAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;

public class SettingCellMenuAdapter extends CellMenuPreferenceFilterAdapter {

    /**
     * Last usage row inflated by newView. It stays null until one is created, and until then
     * updateUsageView does nothing.
     */
    private View usageCellView;

    public SettingCellMenuAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View view = null;
        int viewType = getItemViewType(position);
        // topPadding stays zero in every branch; only the bottom padding depends on the row type.
        int padding = 0;
        int topPadding = 0;
        int bottomPadding = 0;

        switch (viewType) {
            case VIEW_TYPE_CUSTOMIZE:
                view = inflateUsageCell(context, position);
                break;

            default:
                view = super.newView(context, position, parent, resource);
                padding = context.getResources()
                        .getDimensionPixelSize(R.dimen.row_cell_padding);
                // Standalone and bottom rows close a visual group, so they get the extra bottom
                // spacing, while top and normal rows keep zero bottom padding.
                if (viewType == VIEW_TYPE_STANDALONE || viewType == VIEW_TYPE_BOTTOM)
                    bottomPadding = context.getResources()
                            .getDimensionPixelSize(R.dimen.row_cell_top_padding);
                // This replaces any padding the parent's row layout set, with row_cell_padding
                // applied to the left and right sides only.
                view.setPadding(padding, topPadding, padding, bottomPadding);
                break;
        }
        return view;
    }

    private View inflateUsageCell(Context context, int position) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.row_setting_usage_cell, null);
        usageCellView = view;
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_CUSTOMIZE:
                bindUsageCell(view, context, position);
                break;

            default:
                super.bindView(view, context, position);
                break;
        }
    }

    private void bindUsageCell(View view, Context context, int position) {
        // The cast requires items of the customize view type to be SettingUsageCellItem instances;
        // any other item at such a position throws ClassCastException.
        SettingUsageCellItem info = (SettingUsageCellItem) getItem(position);
        updateUsageView(info);
    }

    public void updateUsageView(SettingUsageCellItem info) {
        // update usage display
        if (usageCellView != null) {
            ProgressBar pbUsuage = (ProgressBar) usageCellView.findViewById(R.id.pb_usage);
            pbUsuage.setProgress(info.getPercentage());
            TextView tvStatus = (TextView) usageCellView.findViewById(R.id.tv_description);
            // A zero monthly maximum selects the unlimited status string, filled with the current
            // usage and the remaining days of the cycle.
            if (info.getMonthUsageMax() == 0) {
                String strStatus = ApplicationDelegate.getString(
                        R.string.Unlimited_used_day_left_in_cycle, info.getMonthUsageCurrent(),
                        info.getRemainDays());
                tvStatus.setText(strStatus);
            } else {
                long resultLimit = info.getMonthUsageMax() - info.getMonthUsageCurrent();
            }
        }
    }

}
