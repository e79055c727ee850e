/*
 * ImageView used as the page background; the constructors only delegate, and init sets
 * centre-inside scaling.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BackgroundLayer extends ImageView {
    public BackgroundLayer(Context context) {
        super(context);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BackgroundLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(String imagePath) {
        // CENTER_INSIDE keeps the whole image visible, shrinking it to fit and leaving smaller
        // images at their own size.
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
