package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.am.svg.SvgElement;

/**
 * Base for the stroked shapes (pen, marker, line, arrow, ellipse) and the select tool, whose stroke
 * colour and width the user can set.
 */
public abstract class SimpleShapeDrawerBase<T extends SvgElement> extends DrawerBase<T> {

    /**
     * Always true: every subclass takes the user's stroke colour and width.
     */
    @Override
    public boolean isSupportStokeSetting() {
        return true;
    }
}
