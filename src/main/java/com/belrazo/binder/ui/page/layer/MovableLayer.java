/*
 * Plain View subclass: each of its four constructors only passes its arguments to the matching
 * View constructor, and no drawing or touch handling is added.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MovableLayer extends View {
    public MovableLayer(Context context) {
        super(context);
    }

    public MovableLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MovableLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
