/*
 * Draws its text with an optional outline in strokeColor under a fill pass in fontColor. Size,
 * colours, outline width and typeface are all fixed by the constructor.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class OutlinedTextView extends TextView {
    private Integer fontColor;
    private Integer strokeColor;
    private float strokeWidth;

    public OutlinedTextView(Context context, Integer fontColor, float fontSize, Integer strokeColor, float strokeWidth, Typeface typeface) {
        super(context);
        // font size comes in pixels; setTextSize expects scaled pixels
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // For 30 px on a display with scaledDensity 2, this sets 15 sp, which renders again as 30
        // px.
        setTextSize(fontSize / scaledDensity);
        this.fontColor = fontColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // setting outline for a text
        if (strokeColor != null && strokeColor.intValue() != Integer.MIN_VALUE && strokeWidth > 0) {
            setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
        }
        // setting font for text
        if (fontColor == null) {
            // A null font colour falls back to black, and the black is kept for later draws.
            fontColor = Color.BLACK;
        }
        setTextColor(fontColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.onDraw(canvas);
    }
}
