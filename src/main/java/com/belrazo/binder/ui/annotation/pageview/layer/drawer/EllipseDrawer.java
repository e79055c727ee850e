/*
 * Draws an ellipse inscribed in the box spanned by the down point and the current point. A valid
 * down creates the element. Each move or lift inside the drawable area works out the centre and
 * radii again and asks for a redraw. A lift reports that drawing is finished.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SvgEllipseElement;

public class EllipseDrawer extends SimpleShapeDrawerBase<SvgEllipseElement> {
    /**
     * Corners of the box, reused for every event.
     */
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        // Both flags are cleared on each event, so a redraw request from an earlier event is not
        // reported again.
        mTouchResult.mIsDrawRequired = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mapPoint(startPoint, event);
                    mSvgElement = new SvgEllipseElement();
                    initSvgElement(mSvgElement);
                    mTouchResult.mIsHandled = true;
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isPointValid(event) && mSvgElement != null) {
                    mapPoint(endPoint, event);
                    // Example: start (10, 20) and end (50, 80) give centre (30, 50), rx 20 and ry
                    // 30; abs keeps the radii positive when dragging up or left.
                    mSvgElement.setCx((startPoint.x + endPoint.x) / 2);
                    mSvgElement.setCy((startPoint.y + endPoint.y) / 2);
                    mSvgElement.setRx(Math.abs(startPoint.x - endPoint.x) / 2);
                    mSvgElement.setRy(Math.abs(startPoint.y - endPoint.y) / 2);
                    drawRequired();
                }
                // A lift reports finishing even when it falls outside the area; the element keeps
                // its last valid box.
                if (event.getAction() == MotionEvent.ACTION_UP && mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }
}
