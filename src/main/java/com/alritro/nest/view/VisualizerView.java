package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 音频波形: draws the last waveform handed to updateVisualizer as a line across the view.
 */
public class VisualizerView extends View {

    /**
     * This holds the caller's array itself, and it is read again on every draw.
     */
    private byte[] mBytes;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(2f);
        mPaint.setColor(Color.parseColor("#0288ce"));
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two samples give no line to draw.
        if (mBytes == null || mBytes.length < 2) {
            return;
        }
        // Samples spread over the full width. For example, 1024 samples on 1023 px are 1 px apart.
        float dx = getWidth() / (float) (mBytes.length - 1);
        for (int i = 0; i < mBytes.length - 1; i++) {
            // The waveform bytes are unsigned 8-bit with 128 as silence. Adding 128 and casting
            // back to byte turns that into -128..127 around 0, which is scaled to half the height.
            // Silence lands on the middle and raw 0 lands on the top edge.
            float y1 = getHeight() / 2f + ((byte) (mBytes[i] + 128)) * (getHeight() / 2f) / 128;
            float y2 = getHeight() / 2f + ((byte) (mBytes[i + 1] + 128)) * (getHeight() / 2f) / 128;
            canvas.drawLine(dx * i, y1, dx * (i + 1), y2, mPaint);
        }
    }
}
