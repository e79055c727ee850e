package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.am.svg.SvgElement;

/**
 * Receiver for a drawer's request to edit a text element in place.
 */
public interface MovableCallback {
    /**
     * Receives the text element that should open for editing in place.
     */
    void startEditText(SvgElement svgElement);
}
