/*
 * Draws one cubic Bezier segment of a signature stroke as a series of dots whose stroke width
 * grows or shrinks along the curve. The constructor sets the dot count from the length of the
 * control polygon, which gives about one dot per pixel of path. MXSignaturePoint carries a
 * coordinate, a timestamp and begin/end flags, and its distance and velocity helpers supply the
 * lengths and speeds used for sampling and widths.
 */
package com.belrazo.binder.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MXSignatureBezier {

    private MXSignaturePoint startPoint;
    private MXSignaturePoint controlPointOne;
    private MXSignaturePoint controlPointTwo;
    private MXSignaturePoint endPoint;

    private int strokeColor;
    private int sampleCount;

    /**
     * E.g. points (0,0), (3,4), (3,4), (6,8) give segment lengths 5 + 0 + 5, so 10 dots;
     * coincident points give 0 and nothing is drawn.
     */
    public MXSignatureBezier(MXSignaturePoint startPoint, MXSignaturePoint controlPointOne,
                             MXSignaturePoint controlPointTwo, MXSignaturePoint endPoint) {
        this.startPoint = startPoint;
        this.controlPointOne = controlPointOne;
        this.controlPointTwo = controlPointTwo;
        this.endPoint = endPoint;
        // Number of points drawn along the curve, approximated by the control polygon length
        sampleCount = (int) (startPoint.distanceTo(controlPointOne) + controlPointOne
                .distanceTo(controlPointTwo) + controlPointTwo.distanceTo(endPoint));
    }

    public int getColor() {
        return strokeColor;
    }

    public MXSignaturePoint getControlPointOne() {
        return controlPointOne;
    }

    public MXSignaturePoint getControlPointTwo() {
        return controlPointTwo;
    }

    public void setColor(int color) {
        strokeColor = color;
    }

    /**
     * Changes the paint's color to this segment's color and leaves it there, but restores the
     * original stroke width afterwards.
     */
    public void draw(Canvas canvas, Paint paint, float startWidth, float endWidth) {
        float originalWidth = paint.getStrokeWidth();
        float widthDelta = endWidth - startWidth;
        // t runs from 0 up to (sampleCount - 1) / sampleCount and never reaches 1, so endPoint
        // itself is not drawn; the next segment's first dot covers it.
        for (int i = 0; i < sampleCount; i++) {
            float t = (float) i / sampleCount;
            float tt = t * t;
            float ttt = tt * t;
            float u = 1.0F - t;
            float uu = u * u;
            float uuu = uu * u;
            float xStart = uuu * startPoint.x;
            float xWithControlOne = xStart + 3.0F * uu * t * getControlPointOne().x;
            float xWithControlTwo = xWithControlOne + 3.0F * u * tt * getControlPointTwo().x;
            float x = xWithControlTwo + endPoint.x * ttt;
            float yStart = uuu * startPoint.y;
            float yWithControlOne = yStart + 3.0F * uu * t * getControlPointOne().y;
            float yWithControlTwo = yWithControlOne + 3.0F * u * tt * getControlPointTwo().y;
            float y = yWithControlTwo + endPoint.y * ttt;
            paint.setColor(getColor());
            // Width follows t cubed, so it stays near startWidth for most of the curve. At t = 0.5
            // it has moved only one eighth of the way to endWidth.
            paint.setStrokeWidth(startWidth + ttt * widthDelta);
            canvas.drawPoint(x, y, paint);
        }
        paint.setStrokeWidth(originalWidth);
    }

    /**
     * A timestamped stroke sample; the begin and end flags mark the first and last samples of a
     * stroke.
     */
    public static class MXSignaturePoint {

        private boolean beginFlag;
        private boolean endFlag;

        public void setBeginPoint() {
            this.beginFlag = true;
        }

        public boolean isBeginPoint() {
            return this.beginFlag;
        }

        public void setEndPoint() {
            this.endFlag = true;
        }

        public boolean isEndPoint() {
            return this.endFlag;
        }

        public MXSignaturePoint(float x, float y, long time, boolean isBeginPoint, boolean isEndPoint) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.beginFlag = isBeginPoint;
            this.endFlag = isEndPoint;
            if (endFlag)
                this.endFlag = true;
        }

        public float x;
        public float y;
        public long time;

        protected float distanceTo(MXSignaturePoint other) {
            float dx = this.x - other.x;
            float dy = this.y - other.y;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Pixels per unit of the time field. Equal timestamps make the float division return
         * infinity, or NaN when the points also coincide.
         */
        public float velocityFrom(MXSignaturePoint other) {
            return distanceTo(other) / (this.time - other.time);
        }
    }
}
