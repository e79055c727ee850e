package com.belrazo.binder.ui.annotation.pageview.common;

/**
 * Stroke, fill and font settings shared by the draw layer and its drawers.
 */
public interface IDrawerAttributes {
    void setStrokeColor(Integer strokeColor);

    void setStrokeWidth(float strokeWidth);

    void setFillColor(Integer fillColor);

    void setFontSize(float size);
}
