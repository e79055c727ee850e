package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * A cell with a title and an on/off switch.
 */
public class UISwitchTableCellView extends AbsUITableCellView {
    private TextView titleView;
    private CompoundButton switchView;

    public UISwitchTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_switch;
    }

    @Override
    protected void initChildViews() {
        // Calls the base first so its child views are set up as well.
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        switchView = (CompoundButton) findViewById(R.id.switch_button);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled cell also disables its switch, so the switch can't be flipped.
        switchView.setEnabled(enabled);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public boolean isStateOn() {
        return switchView.isChecked();
    }

    public void setStateOn(boolean on) {
        // This also fires the checked-change listener when the state actually changes, so a reused
        // cell should get its state before its new listener.
        switchView.setChecked(on);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
