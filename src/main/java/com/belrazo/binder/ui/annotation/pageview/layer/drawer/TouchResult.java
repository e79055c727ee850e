package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Rect;

/**
 * What a drawer did with one touch event: whether it used it, whether the layer must repaint (and
 * where), and whether the select context menu should show.
 */
public class TouchResult {
    public boolean mIsHandled;
    public boolean mIsDrawRequired;
    /**
     * The area to repaint that goes with mIsDrawRequired.
     */
    public Rect mDirtyRect;
    public boolean mIsShowSelectContextMenu;
}
