package com.belrazo.meetsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view group a video track renders into; the AV engine adds its surface to it.
 */
public class RenderViewGroup extends FrameLayout {

    public RenderViewGroup(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor lets a layout declare the view in XML.
     */
    public RenderViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
