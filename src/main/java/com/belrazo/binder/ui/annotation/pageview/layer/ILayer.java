package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Matrix;

public interface ILayer {

    /**
     * Layer identifiers, which appear to be ordered from back to front.
     */
    interface LayerType {
        int BACK_LAYER = 0;
        int SVG_LAYER = 1;
        int DRAW_LAYER = 2;
        int MOVABLE_LAYER = 3;
    }

    /**
     * This interface is used to notify the layer when matrix changed.
     */

    interface MatrixListener {
        void onDisplayMatrixChanged(Matrix matrix);
    }

    /**
     * Scale the layer to a new scale.
     *
     * @param scaleFactor the scale factor.
     * @param focusX      the x coordinate of the scale center point.
     * @param focusY      the y coordinate of the scale center point.
     * @param deltaFactor the change of the scale factor.
     * @return true if handled otherwise false.
     */
    boolean scaleTo(float scaleFactor, float focusX, float focusY, float deltaFactor);

    /**
     * Handle scroll gesture based on the concede x and y;
     *
     * @param distanceX the distance of scrolling on the sceen X coordinate.
     * @param distanceY the distance of scrolling on the sceen Y coordinate.
     * @return true if handled otherwise return false.
     */
    boolean scrollBy(float distanceX, float distanceY);

    /**
     * Handles double tap on the scaled, scrolled point.
     * @param x the x coordinate of the DoubleTap on the sceen.
     * @param y the y coordinate of the DoubleTap on the sceen.
     * @return true if handled otherwise false.
     */
    boolean doubleTap(float x, float y);

    /**
     * Notify the SelectLayer to rotate according to the input angle
     * @param angle positive value: anticlockwise degree. negative value: clockwise degree
     * @return true if handled otherwise false.
     */
    boolean rotate(int angle);

    /**
     * Handle this gesture if we are in action and return true.
     *
     * @param x the x coordinate of the SingleTapConfirmed on the sceen.
     * @param y the y coordinate of the SingleTapConfirmed on the sceen.
     * @return true if handled otherwise false.
     */
    boolean onSingleTapConfirmed(float x, float y);

    /**
     * Called when a pinch gesture starts, before any scaleTo calls.
     */
    void onScaleBegin();

    /**
     * Called when a pinch gesture ends, after the last scaleTo call.
     */
    void onScaleEnd();

    /**
     * Page size in page units; it is mapped through the display matrix to find the on-screen
     * drawable area.
     */
    void setPageSize(float width, float height);
}
