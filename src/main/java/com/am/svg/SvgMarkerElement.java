/*
 * Points element in the Highlight draw style; its stroke alpha starts at 127, about half of 255.
 */
package com.am.svg;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class SvgMarkerElement extends SvgPointsElement {

    public SvgMarkerElement() {
        setStrokeAlpha(127);
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Highlight;
    }
}
