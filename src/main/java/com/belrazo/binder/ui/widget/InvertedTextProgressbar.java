package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar over a range of longs, with the paints (one for the empty part, one inverted for the
 * filled part) of a text on it; its caller aligns them and gives it no text, so it draws none.
 */
public class InvertedTextProgressbar extends ProgressBar {
    /**
     * Progress is shown on the base bar as 0..SCALE, whatever the long range.
     */
    private static final int SCALE = 10000;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textInvertedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long minProgress;
    private long maxProgress;
    private long progress;

    public InvertedTextProgressbar(Context context) {
        this(context, null);
    }

    public InvertedTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        float textSize = getResources().getDisplayMetrics().density * 12;
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.DKGRAY);
        textInvertedPaint.setTextSize(textSize);
        textInvertedPaint.setColor(Color.WHITE);
        setMax(SCALE);
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getTextInvertedPaint() {
        return textInvertedPaint;
    }

    public void setMinProgress(long min) {
        minProgress = min;
        // Re-maps the kept value so the bar follows the new bound.
        setProgress(progress);
    }

    public void setMaxProgress(long max) {
        maxProgress = max;
        setProgress(progress);
    }

    public void setProgress(long value) {
        progress = value;
        long range = maxProgress - minProgress;
        // Clamps the offset into 0..range and maps it onto 0..SCALE; a range of zero or less shows
        // an empty bar. For example, with min 100, max 300 and value 150: 50 * 10000 / 200 = 2500,
        // a quarter full.
        int scaled = range <= 0 ? 0 : (int) (Math.min(Math.max(value - minProgress, 0), range) * SCALE / range);
        super.setProgress(scaled);
        invalidate();
    }
}
