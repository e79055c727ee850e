/*
 * Image button whose enabled-state tint follows the navigation foreground filter when nav
 * customization is on, and the general branding filter otherwise. The disabled tint and the timing
 * of application come from BrandableImageButton.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class NavFgImageButton extends BrandableImageButton {

    public NavFgImageButton(Context context) {
        super(context);
    }

    public NavFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavFgImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Read again on each attach and each setEnabled, so the result reflects OrgBranding's state at
     * that moment.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().isNavCustomizeEnabled() ? OrgBranding.getInstance().getNavFgColorFilter() : OrgBranding.getInstance().getBrandingColorFilter();
    }
}
