/*
 * A plain View subclass that only forwards the four standard constructors and adds no drawing,
 * layout or touch handling of its own.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ActionLayer extends View {
    public ActionLayer(Context context) {
        super(context);
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument super constructor exists only from Lollipop on, which this annotation
     * declares.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
