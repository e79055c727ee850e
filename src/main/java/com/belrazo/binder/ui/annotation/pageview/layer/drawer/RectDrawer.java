/*
 * Draws a rounded rectangle by dragging between two corners. Touch-down creates the element and
 * fixes one corner, each valid move or lift updates the other corner and rebuilds the rectangle
 * through updateRect, and the lift reports completion. Events with no element or an invalid point
 * are marked unhandled.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SvgRectElement;

public class RectDrawer extends DrawerBase<SvgRectElement> {

    /**
     * startPoint stays fixed from touch-down, and endPoint follows the latest move or lift; the
     * two are opposite corners.
     */
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsHandled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mSvgElement = new SvgRectElement();
                    initSvgElement(mSvgElement);
                    // Every new rectangle gets a corner radius of 4 on both axes.
                    mSvgElement.setRx(4);
                    mSvgElement.setRy(4);

                    startPoint.x = event.getX();
                    startPoint.y = event.getY();
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSvgElement != null && isPointValid(event)) {
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();
                    updateRect();
                    drawRequired();
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The final corner is taken from the lift only if it is valid, but completion is
                // reported whenever an element exists.
                if (isPointValid(event) && mSvgElement != null) {
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();
                    updateRect();
                    drawRequired();
                }
                if (mSvgElement != null)
                    mDrawCallback.onDrawFinished();
                break;
            default:
                break;
        }
        return mTouchResult;
    }


    /**
     * Keeps width and height positive whatever the drag direction. For example, start (100,50) and
     * end (40,80) give x 40, y 50, width 60, height 30.
     */
    private void updateRect() {
        mSvgElement.setX(Math.min(startPoint.x, endPoint.x));
        mSvgElement.setY(Math.min(startPoint.y, endPoint.y));
        mSvgElement.setWidth(Math.abs(startPoint.x - endPoint.x));
        mSvgElement.setHeight(Math.abs(startPoint.y - endPoint.y));
    }
}
