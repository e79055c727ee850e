/*
 * Tracks the first two fingers by pointer id. On each move while exactly two are down, it measures
 * how far the line from the first finger to the second has turned since the previous move. That
 * signed step in degrees, folded into -180..180, is stored for getAngle, and the listener is
 * called. Down and up events keep both ids current, so the start role passes to the remaining
 * finger when one lifts.
 */
package com.belrazo.binder.ui.annotation.pageview.common;

import android.view.MotionEvent;

/**
 * The rotation gesture detector
 */
public class RotationGestureDetector {
    private OnRotationGestureListener listener;
    private float angle;

    private float prevFingerX;
    private float prevFingerY;
    private float prevStartX;
    private float prevStartY;

    /**
     * These are pointer ids, not indices, and -1 means none. The start id is the first finger
     * down; the second id is the finger that brought the count to two.
     */
    private int startPointerId;
    private int secondPointerId;

    public float getAngle() {
        return angle;
    }

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
        startPointerId = -1;
        secondPointerId = -1;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startPointerId = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third or later finger is ignored, since the count is then above two.
                if (event.getPointerCount() == 2) {
                    secondPointerId = event.getPointerId(event.getActionIndex());

                    // Position from only one finger
                    if (startPointerId == -1 && event.getPointerCount() == 2 && secondPointerId == 1) {
                        startPointerId = 0;
                    }

                    // Seeds the previous positions so the first move measures from where both
                    // fingers landed.
                    prevStartX = event.getX(event.findPointerIndex(startPointerId));
                    prevStartY = event.getY(event.findPointerIndex(startPointerId));

                    prevFingerX = event.getX(event.findPointerIndex(secondPointerId));
                    prevFingerY = event.getY(event.findPointerIndex(secondPointerId));
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Despite its name this holds a pointer id. If the start finger lifts, the second
                // takes its place. In every case the second id is cleared, so no angle is computed
                // until another finger makes two again.
                int index = event.getPointerId(event.getActionIndex());
                if (index == startPointerId) {
                    startPointerId = secondPointerId;
                }
                secondPointerId = -1;
                break;
            case MotionEvent.ACTION_UP:
                startPointerId = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2 && startPointerId != -1 && secondPointerId != -1) {
                    float nsX = event.getX(event.findPointerIndex(startPointerId));
                    float nsY = event.getY(event.findPointerIndex(startPointerId));

                    float nfX = event.getX(event.findPointerIndex(secondPointerId));
                    float nfY = event.getY(event.findPointerIndex(secondPointerId));

                    // The angle is the change since the previous move, not since the gesture
                    // began, because the previous positions are replaced right after.
                    angle = computeRotation(prevFingerX, prevFingerY, prevStartX, prevStartY, nfX, nfY, nsX, nsY);

                    prevFingerX = nfX;
                    prevFingerY = nfY;

                    prevStartX = nsX;
                    prevStartY = nsY;

                    if (listener != null) {
                        listener.OnRotation(this);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * atan2 gives each line's direction from the start finger to the second finger, and the result
     * is previous minus new, in degrees. Java's % keeps the sign, leaving a value in (-360, 360),
     * and the two checks fold it into -180..180. For example, 170 before and -170 after give 340,
     * which is reported as -20.
     */
    private float computeRotation(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY) {
        float angle1 = (float) Math.atan2(fY - sY, fX - sX);
        float angle2 = (float) Math.atan2(nfY - nsY, nfX - nsX);

        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180f) angle += 360.0f;
        if (angle > 180f) angle -= 360.0f;
        return angle;
    }

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }
}
