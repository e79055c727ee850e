package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.SwitchCompat;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Switch whose thumb, when on, shows the organization's branding color.
 */
public class BrandingSwitch extends SwitchCompat {
    public BrandingSwitch(Context context) {
        super(context);
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The thumb may be unset. The filter is applied only on attach, so a branding change shows
        // after the next attach.
        if (getThumbDrawable() != null) {
            getThumbDrawable().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
    }
}
