package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar over a range of longs with the text its caller sets written on it (none unless
 * set): the text is drawn in one color over the empty part and in the inverted color over the
 * filled part.
 */
public class InvertedTextProgressbar extends ProgressBar {
    private static final int SCALE = 10000;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textInvertedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long minProgress;
    private long maxProgress;
    private long progress;
    private String text;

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

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setMinProgress(long min) {
        minProgress = min;
        setProgress(progress);
    }

    public void setMaxProgress(long max) {
        maxProgress = max;
        setProgress(progress);
    }

    public void setProgress(long value) {
        progress = value;
        long range = maxProgress - minProgress;
        int scaled = range <= 0 ? 0 : (int) (Math.min(Math.max(value - minProgress, 0), range) * SCALE / range);
        super.setProgress(scaled);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null || text.isEmpty()) {
            return;
        }
        float x = textPaint.getTextAlign() == Paint.Align.RIGHT ? getWidth() - getPaddingRight() : getPaddingLeft();
        float y = (getHeight() - textPaint.ascent() - textPaint.descent()) / 2;
        int filled = getWidth() * getProgress() / SCALE;
        canvas.save();
        canvas.clipRect(new Rect(filled, 0, getWidth(), getHeight()));
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();
        canvas.save();
        canvas.clipRect(new Rect(0, 0, filled, getHeight()));
        canvas.drawText(text, x, y, textInvertedPaint);
        canvas.restore();
    }
}
