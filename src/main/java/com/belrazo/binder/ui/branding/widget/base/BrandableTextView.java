/*
 * Abstract text view that colors its text and tints its compound drawables according to whether it
 * is enabled. When enabled, the values come from two subclass hooks. When disabled, it uses a
 * fixed color resource for text and the branding disabled filter for drawables. Both are reapplied
 * on window attach and after every setEnabled call. On attach, non-empty text is also replaced
 * through OrgBranding.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableTextView extends TextView {

    public BrandableTextView(Context context) {
        super(context);
    }

    public BrandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Color and tint are set before text substitution. Reattaching passes the current,
     * already-substituted text through getBrandingString again.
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
     * Calls the superclass first so isEnabled() inside both helpers sees the new state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyTextColor();
        applyDrawableFilters();
    }

    /**
     * The disabled color is a fixed resource, not a branding value, so it is the same whatever the
     * subclass returns.
     */
    private void applyTextColor() {
        if(isEnabled()) {
            setTextColor(getNormalTextColor());
        } else {
            setTextColor(this.getResources().getColor(R.color.mxCommon4));
        }
    }

    /**
     * The filter is chosen once by enabled state and then set on each non-null slot (left, top,
     * right, bottom). A null normal filter clears the tint while enabled.
     */
    private void applyDrawableFilters() {
        Drawable[] drawables = super.getCompoundDrawables();
        if(drawables != null) {
            final ColorFilter filter;
            if(isEnabled()) {
                filter = getNormalColorFilter();
            } else {
                filter = OrgBranding.getInstance().getDisabledColorFilter();
            }
            if(drawables != null && drawables.length > 0 && drawables[0] != null) {
                drawables[0].setColorFilter(filter);
            }
            if(drawables != null && drawables.length > 1 && drawables[1] != null) {
                drawables[1].setColorFilter(filter);
            }
            if(drawables != null && drawables.length > 2 && drawables[2] != null) {
                drawables[2].setColorFilter(filter);
            }
            if(drawables != null && drawables.length > 3 && drawables[3] != null) {
                drawables[3].setColorFilter(filter);
            }
        }
    }

    /**
     * May return null for no tint when enabled.
     */
    abstract protected ColorFilter getNormalColorFilter();

    /**
     * Used only while enabled.
     */
    @ColorInt
    abstract protected int getNormalTextColor();
}
