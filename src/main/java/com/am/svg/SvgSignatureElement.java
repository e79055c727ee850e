/*
 * Image element for signatures: it reports the Signature draw style and element type 30, and uses
 * the background paint as its outbox paint.
 */
package com.am.svg;

import android.graphics.Paint;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

//签名
public class SvgSignatureElement extends SvgImageElement {

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Signature;
    }

    @Override protected Paint getOutboxPaint() {
        return getBackgroundPaint();
    }

    @Override public int getElementType() {
        return 30;
    }
}
