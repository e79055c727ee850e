package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The loading spinner shown while a page loads.
 */
public class ProgressBar extends android.widget.ProgressBar {
    /**
     * Adds nothing to the platform bar; its default style applies.
     */
    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
