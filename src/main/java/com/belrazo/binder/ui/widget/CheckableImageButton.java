package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * Image button with a checked state, shown through android:state_checked in its drawables.
 */
public class CheckableImageButton extends ImageButton implements Checkable {
    /**
     * Merged into the drawable state while the button is checked, so selectors keyed on
     * state_checked apply.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableImageButton(Context context) {
        super(context);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the button as a plain image button: no background behind the image.
     */
    public void setButtonAsImageBtn() {
        // Resource id 0 removes the background.
        setBackgroundResource(0);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshes only on a real change, so setting the same state again does not redraw.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggles before super, so click listeners already see the new checked state.
        toggle();
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot, which mergeDrawableStates fills with state_checked below.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
