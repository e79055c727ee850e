/*
 * Radio button whose label color and compound-drawable tint follow its checked state, using
 * organization branding colors. Both are reapplied on window attach and on every setChecked call.
 * On attach, non-empty label text is also replaced by whatever OrgBranding returns for it. The
 * text color list is built once and cached, while the drawable filters are set again on each state
 * change.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingRadioButton extends RadioButton {

    /**
     * Two-state color list built on the first applyTextColor call and then reused, so a branding
     * color change after that is not picked up by this instance.
     */
    private ColorStateList textColorList;

    public BrandingRadioButton(Context context) {
        super(context);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs on every attach, so a view that is detached and reattached passes its
     * already-substituted label through getBrandingString again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        applyTextColor();
        applyDrawableFilters();
        if(!TextUtils.isEmpty(getText())) {
            this.setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }

    /**
     * The superclass updates the checked state first, so the isChecked() reads in
     * applyDrawableFilters see the new value.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        applyTextColor();
        applyDrawableFilters();
    }

    /**
     * The list chooses between colors by state, so setting it once would be enough for the text to
     * follow check changes; calling it again only reinstalls the same cached object.
     */
    private void applyTextColor() {
        if(this.textColorList == null) {
            this.textColorList = this.createTextColorList(ApplicationDelegate.getColor(R.color.clr_slide_text), OrgBranding.getInstance().getBrandingColor());
        }
        super.setTextColor(this.textColorList);
    }

    /**
     * getCompoundDrawables returns the left, top, right and bottom drawables. Each non-null one
     * gets the branding filter while checked and the disabled filter otherwise. A color filter
     * does not switch by state on its own, so it must be reset on each change.
     */
    private void applyDrawableFilters() {
        Drawable[] drawables = super.getCompoundDrawables();
        if(drawables != null) {
            ColorFilter filter = OrgBranding.getInstance().getBrandingColorFilter();
            ColorFilter uncheckedFilter = OrgBranding.getInstance().getDisabledColorFilter();
            if(drawables != null && drawables.length > 0 && drawables[0] != null) {
                drawables[0].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
            }
            if(drawables != null && drawables.length > 1 && drawables[1] != null) {
                drawables[1].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
            }
            if(drawables != null && drawables.length > 2 && drawables[2] != null) {
                drawables[2].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
            }
            if(drawables != null && drawables.length > 3 && drawables[3] != null) {
                drawables[3].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
            }
        }
    }

    /**
     * ColorStateList uses the first state spec that matches, and pairs specs with colors by index.
     * For example, in the unchecked state the spec {-state_checked} matches and colors[0] (normal)
     * is used. In the checked state the second spec matches and colors[1] (checked) is used.
     */
    private ColorStateList createTextColorList(@ColorInt int normal, @ColorInt int checked) {
        int[] colors = new int[]{normal, checked};
        int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        return new ColorStateList(states, colors);
    }
}
