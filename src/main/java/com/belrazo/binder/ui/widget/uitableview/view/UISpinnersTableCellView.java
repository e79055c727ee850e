/*
 * A cell with a title and two spinners whose entries are loaded from string-array resources, with
 * the selected position of each readable back. Passing resource 0 hides a spinner and leaves its
 * previous adapter in place. setDuration picks the primary entry at index hour and the secondary
 * entry at index minute / 15, so the arrays must be ordered to match those indexes.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

public class UISpinnersTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private Spinner primarySpinner;
    private Spinner secondarySpinner;

    public UISpinnersTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        // Both spinners and the title follow the cell's enabled state, so choices are locked while
        // the cell is disabled.
        primarySpinner.setEnabled(enabled);
        secondarySpinner.setEnabled(enabled);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();

        titleView = (TextView)findViewById(R.id.title);
        primarySpinner = (Spinner)findViewById(R.id.sp_primary);
        secondarySpinner = (Spinner)findViewById(R.id.sp_secondary);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_spinners;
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

    public int getPrimarySelectedPosition() {
        // getSelectedItemPosition returns AdapterView.INVALID_POSITION, which is -1, when nothing
        // is selected, for example before an adapter is set.
        return primarySpinner.getSelectedItemPosition();
    }

    public void setPrimaryValue(int arrayResId) {
        if (arrayResId == 0)
            primarySpinner.setVisibility(View.GONE);
        else {
            primarySpinner.setVisibility(View.VISIBLE);
            // The closed spinner uses simple_spinner_item and the open list uses the dropdown
            // layout set below. A new adapter replaces the old one, which resets the selection.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(super.getContext(), arrayResId,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            primarySpinner.setAdapter(adapter);
        }
    }

    public int getSecondarySelectedPosition() {
        return secondarySpinner.getSelectedItemPosition();
    }

    public void setSecondaryValue(int arrayResId) {
        // Same handling as the primary spinner: 0 hides this one and keeps its old adapter.
        if (arrayResId == 0)
            secondarySpinner.setVisibility(View.GONE);
        else {
            secondarySpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(super.getContext(), arrayResId,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            secondarySpinner.setAdapter(adapter);
        }
    }

    public void setDuration(int hour, int minute) {
        if (primarySpinner != null) {
            primarySpinner.setSelection(hour);
        }
        if (secondarySpinner != null) {
            // Integer division maps minutes to quarter-hour indexes: 0 to 14 gives 0, 15 to 29
            // gives 1, and 45 to 59 gives 3. The null checks let this run before initChildViews
            // without failing.
            secondarySpinner.setSelection(minute / 15);
        }
    }
}
