package com.belrazo.binder.ui.annotation.util;

import android.graphics.PointF;

/**
 * Point arithmetic for the annotation shapes.
 */
public class GraphicsUtil {

    /**
     * Example: (0,0) and (4,2) give (2,1).
     */
    public static PointF midPoint(PointF p1, PointF p2) {
        return new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    /**
     * Straight-line distance. Example: (0,0) to (3,4) gives 5.
     */
    public static float distanceBetweenPoints(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
