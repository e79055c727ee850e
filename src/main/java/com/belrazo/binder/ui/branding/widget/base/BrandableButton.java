/*
 * Abstract button that, on window attach, sets its text color and tints its compound drawables
 * from two subclass hooks, then replaces non-empty label text through OrgBranding. Unlike the text
 * view and image bases, it does not override setEnabled. Colors are therefore set only on attach
 * and do not change with the enabled state.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableButton extends Button {

    public BrandableButton(Context context) {
        super(context);
    }

    public BrandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        applyTextColor();
        if(!TextUtils.isEmpty(getText())) {
            this.setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }

    /**
     * Always applies the drawable filters as well, so text color and drawable tint are set
     * together.
     */
    private void applyTextColor() {
            setTextColor(getNormalTextColor());
            applyDrawableFilters();
    }

    /**
     * The slots are left, top, right and bottom. The same filter goes to each non-null drawable,
     * and a null filter clears the tint.
     */
    private void applyDrawableFilters() {
        Drawable[] drawables = super.getCompoundDrawables();
        if(drawables != null) {
            ColorFilter filter = getNormalColorFilter();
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
     * Used as a single color for all states.
     */
    abstract protected int getNormalTextColor();

    abstract protected ColorFilter getNormalColorFilter();
}
