package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon with a count badge; a count of 0 shows the icon alone.
 */
public class Indicator extends ImageView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 10 dp in pixels. The badge radius follows this size.
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 10);
    }

    public void setIndicatorIcon(int resId) {
        setImageResource(resId);
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A count of 0 or less draws no badge.
        if (number > 0) {
            // The radius equals the text size, so the badge touches the top and right edges. At
            // density 2 it is 20 px, centered 20 px in from each edge.
            float radius = textPaint.getTextSize();
            float cx = getWidth() - radius;
            canvas.drawCircle(cx, radius, radius, badgePaint);
            // Counts over 99 show as 99+. A third of the text size lowers the baseline so the
            // digits sit near the circle's center.
            canvas.drawText(number > 99 ? "99+" : String.valueOf(number), cx, radius + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
