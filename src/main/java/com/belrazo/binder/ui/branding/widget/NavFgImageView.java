/*
 * Image view tinted with the navigation foreground filter when nav customization is on; otherwise
 * the enabled image is left untinted. Disabled handling comes from BrandableImageView.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class NavFgImageView extends BrandableImageView {

    public NavFgImageView(Context context) {
        super(context);
    }

    public NavFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavFgImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A null result is passed to setColorFilter, which clears any tint, so the image draws in its
     * own colors.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().isNavCustomizeEnabled() ? OrgBranding.getInstance().getNavFgColorFilter() : null;
    }
}
