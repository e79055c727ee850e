/*
 * Abstract button that, on each window attach, replaces non-empty label text through OrgBranding
 * and installs a background and text colors. Both are built from four subclass hooks, one normal
 * and one pressed value for each. The hooks are read on every attach, so the values reflect
 * branding at that time.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

public abstract class BrandableBgButton extends Button {

    public BrandableBgButton(Context context) {
        super(context);
    }

    public BrandableBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableBgButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Text is substituted before the background and colors are set. setBackground exists only from
     * API 16 (Jelly Bean), so older devices use setBackgroundDrawable with the same selector.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(!TextUtils.isEmpty(getText())) {
            this.setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(AndroidUtils.selectorBackgroundDrawable(this.getNormalBgDrawable(), this.getPressedBgDrawalbe()));
        } else {
            setBackground(AndroidUtils.selectorBackgroundDrawable(this.getNormalBgDrawable(), this.getPressedBgDrawalbe()));
        }

        setTextColor(AndroidUtils.selectorText(this.getContext(), this.getNormalFgColor(), this.getPressedFgColor()));
    }

    /**
     * Passed as the first argument to AndroidUtils.selectorBackgroundDrawable on each attach.
     */
    abstract protected Drawable getNormalBgDrawable();

    /**
     * Passed as the second argument to AndroidUtils.selectorBackgroundDrawable on each attach.
     */
    abstract protected Drawable getPressedBgDrawalbe();

    /**
     * Passed with the pressed color to AndroidUtils.selectorText to build the text color on each
     * attach.
     */
    @ColorInt
    abstract protected int getNormalFgColor();

    @ColorInt
    abstract protected int getPressedFgColor();
}
