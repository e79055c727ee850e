package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

/**
 * Image view tinted with the organization's meet color.
 */
public class MeetImageView extends BrandableImageView {
    public MeetImageView(Context context) {
        super(context);
    }

    public MeetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetColorFilter();
    }
}
