/*
 * Draws its text twice, first as an outline in outlineColor and then filled in fontColor, falling
 * back to black when no font colour is set. The setters only store values, so changes show on the
 * next draw.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class OutlinedEditText extends EditText {
    private Integer outlineColor;
    private Integer fontColor;
    /**
     * Outline width in pixels until setStrokeWidth changes it.
     */
    private float strokeWidth = 5f;

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(EditText.LAYER_TYPE_SOFTWARE, null);
    }

    public OutlinedEditText(Context context) {
        super(context);
        setLayerType(EditText.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // setting outline for a text
        if (outlineColor != null && outlineColor.intValue() != Integer.MIN_VALUE && strokeWidth > 0) {
            setTextColor(outlineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
        }
        // setting font for text
        if (fontColor == null) {
            // The black default is stored, so later draws reuse it until setFontColor replaces it.
            fontColor = Color.BLACK;
        }
        setTextColor(fontColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.onDraw(canvas);
    }

    public void setOutlineColor(int color) {
        this.outlineColor = color;
    }

    public void setFontColor(Integer fontColor) {
        this.fontColor = fontColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
