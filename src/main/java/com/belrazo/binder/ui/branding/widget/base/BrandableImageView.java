/*
 * Abstract image view whose image tint depends on whether it is enabled: the subclass's normal
 * filter when enabled, or the branding disabled filter when not. The tint is set again on window
 * attach and after every setEnabled call.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableImageView extends ImageView {

    public BrandableImageView(Context context) {
        super(context);
    }

    public BrandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        applyColorFilter();
    }

    /**
     * The superclass stores the new state before the tint is chosen, so the tint matches it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyColorFilter();
    }

    /**
     * setColorFilter acts on the image content, not the background. A null normal filter leaves
     * the enabled image untinted.
     */
    private void applyColorFilter() {
        if(isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
        }
    }

    /**
     * Read on every attach and setEnabled(true), so subclasses can return values that change over
     * time.
     */
    abstract protected ColorFilter getNormalColorFilter();
}
