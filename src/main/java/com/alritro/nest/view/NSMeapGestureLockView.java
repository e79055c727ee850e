package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手势密码: nine points in a 3x3 grid, numbered 0-8 row by row. Drawing over them makes the key
 * (the numbers in drawing order); lifting the finger reports it with whether it equals the set key.
 */
public class NSMeapGestureLockView extends View {

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success, String key);
    }

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This holds one digit char '0'..'8' per point, each at most once, in drawing order.
     */
    private final StringBuilder drawn = new StringBuilder();
    /**
     * An empty key never equals a reported result, because empty results are never reported.
     */
    private String key = "";
    private OnGestureFinishListener listener;

    public NSMeapGestureLockView(Context context) {
        this(context, null);
    }

    public NSMeapGestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setColor(Color.parseColor("#bbbbbb"));
        selectedPaint.setColor(Color.parseColor("#0288ce"));
        selectedPaint.setStrokeWidth(8);
    }

    public void setKey(String key) {
        this.key = key == null ? "" : key;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    private float cellSize() {
        // Cells use the shorter side, so in a non-square view the grid sits at the top-left.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        return cellSize() * (point % 3 + 0.5f);
    }

    private float centerY(int point) {
        return cellSize() * (point / 3 + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots have a diameter of a third of a cell.
        float radius = cellSize() / 6;
        for (int i = 0; i < 9; i++) {
            boolean selected = drawn.indexOf(String.valueOf(i)) >= 0;
            canvas.drawCircle(centerX(i), centerY(i), radius, selected ? selectedPaint : pointPaint);
        }
        // Lines join consecutive points in the order they were drawn.
        for (int i = 1; i < drawn.length(); i++) {
            int a = drawn.charAt(i - 1) - '0';
            int b = drawn.charAt(i) - '0';
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), selectedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press starts a new gesture and drops the previous one.
                drawn.setLength(0);
                addPointAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                addPointAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                String result = drawn.toString();
                // The view is cleared before reporting, so it is blank once the finger lifts.
                drawn.setLength(0);
                invalidate();
                // A touch that hit no point reports nothing.
                if (listener != null && result.length() > 0) {
                    listener.OnGestureFinish(result.equals(key), result);
                }
                break;
            default:
                break;
        }
        // Every event is consumed so MOVE and UP keep arriving after DOWN.
        return true;
    }

    /** Adds the point under (x, y) when the touch is near its centre and it is not drawn yet. */
    private void addPointAt(float x, float y) {
        float size = cellSize();
        if (size <= 0) {
            return;
        }
        // The int cast truncates toward zero, so a touch just left or above the view maps to cell
        // 0. The distance check then rejects it.
        int col = (int) (x / size);
        int row = (int) (y / size);
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return;
        }
        int point = row * 3 + col;
        float dx = x - centerX(point);
        float dy = y - centerY(point);
        // A point is hit within a third of a cell of its centre. With 90 px cells that is 30 px,
        // twice the dot radius. Points a fast stroke skips over are not added in between.
        if (dx * dx + dy * dy <= size * size / 9 && drawn.indexOf(String.valueOf(point)) < 0) {
            drawn.append(point);
            invalidate();
        }
    }
}
