package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round colour swatch of the pen panel; the selected one is drawn with a ring around it.
 */
public class ColorRoundButton extends View {
    private int filledColor = Color.BLACK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorRoundButton(Context context) {
        super(context);
        // Clickable, so it takes taps and selection even before a click listener is set.
        setClickable(true);
    }

    public ColorRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        filledColor = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Redraws to add or remove the ring.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers 40dp; resolveSize lets an exact or smaller limit from the parent win.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example for a 100 px square: radius 45. When selected, a 6.75 px grey ring is drawn at
        // 41.4 and the fill at 31.5.
        float radius = Math.min(cx, cy) * 0.9f;
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.15f);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, radius * 0.92f, paint);
            // Shrunk only after the ring is drawn, so a gap is left between the fill and the ring.
            radius *= 0.7f;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(filledColor);
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
