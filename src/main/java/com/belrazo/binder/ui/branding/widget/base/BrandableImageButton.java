/*
 * Abstract image button that tints its image according to whether it is enabled. When enabled, it
 * uses the subclass's normal filter; when disabled, the branding disabled filter. The tint is
 * reapplied on window attach and after every setEnabled call.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableImageButton extends ImageButton {

    public BrandableImageButton(Context context) {
        super(context);
    }

    public BrandableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        applyColorFilter();
    }

    /**
     * Calls the superclass first so isEnabled() in applyColorFilter returns the new value.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyColorFilter();
    }

    /**
     * ImageView.setColorFilter tints only the image content, not the background. The subclass hook
     * is read again on each call.
     */
    private void applyColorFilter() {
        if(isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
        }
    }

    /**
     * May return null, which removes the tint in the enabled state.
     */
    abstract protected ColorFilter getNormalColorFilter();
}
