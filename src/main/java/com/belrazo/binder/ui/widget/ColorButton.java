package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * A round swatch of the pen color; its dot grows with the pen size, which an observable of sizes
 * may report.
 */
public class ColorButton extends View implements Observer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int filledColor;
    private int strokeSize;

    public ColorButton(Context context) {
        super(context);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        filledColor = color;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int size) {
        strokeSize = size;
        invalidate();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only Integer payloads change the size. Any other data is ignored.
        if (data instanceof Integer) {
            setStrokeSize((Integer) data);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the shorter side, so the dot never leaves the view.
        float max = Math.min(getWidth(), getHeight()) / 2f;
        // A size of 0 or less fills the whole swatch. Otherwise the size is the radius in pixels,
        // capped. Example: a 100x60 view gives max 30, so size 12 draws radius 12 and size 50
        // draws 30.
        float radius = strokeSize > 0 ? Math.min(max, strokeSize) : max;
        paint.setColor(filledColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
