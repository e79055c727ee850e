package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontally scrolling strip of adapter views, which centers the selected one.
 */
@SuppressWarnings("deprecation")
public class MXTwoWayView extends Gallery {
    /**
     * Gallery is deprecated on the platform; the warning is suppressed for the whole class.
     */
    public MXTwoWayView(Context context) {
        super(context);
    }

    public MXTwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
