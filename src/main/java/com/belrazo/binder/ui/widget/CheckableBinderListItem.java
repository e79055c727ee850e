/*
 * List row that implements Checkable by delegating to the checkbox with id checkbox in its
 * inflated content, so a ListView choice mode can drive the box. The checkbox is found only in
 * onFinishInflate, so setChecked, isChecked and toggle need inflation to have finished.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.belrazo.binder.R;

public class CheckableBinderListItem extends RelativeLayout implements Checkable {
    private CheckBox checkBox;

	public CheckableBinderListItem(Context context) {
		super(context);
	}

	public CheckableBinderListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableBinderListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) super.findViewById(R.id.checkbox);
    }

    @Override
	public void setChecked(boolean checked) {
		// Row state is not stored separately, so checking the row and checking the box are the
		// same action.
		checkBox.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	public void toggle() {
		checkBox.toggle();
	}
}
