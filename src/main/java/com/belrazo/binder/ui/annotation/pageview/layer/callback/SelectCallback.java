/*
 * Requests to select elements by point, rectangle or double tap, and to erase them by point or by
 * unique id.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import android.graphics.RectF;

import com.am.svg.SvgElement;

public interface SelectCallback {
    void selectElementByXY(float x, float y);
    void selectElementByRect(RectF rect);
    void doubleTapSelect(SvgElement svgElement);
    void eraseElementByXY(float x, float y);
    void eraseElementById(String uniqueId);
}
