/*
 * Builds an arrow line from one touch gesture. The down point inside the drawable area fixes the
 * start. Each valid move sets the end point and asks for a redraw. Lifting the finger reports that
 * drawing is finished.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SvgArrowLineElement;

public class ArrowLineDrawer extends SimpleShapeDrawerBase<SvgArrowLineElement> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Reset on every event, so only events that act on the element report themselves as
        // handled.
        mTouchResult.mIsHandled = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mSvgElement = new SvgArrowLineElement();
                    initSvgElement(mSvgElement);
                    mSvgElement.mFirstPoint = new PointF(event.getX(), event.getY());
                    mTouchResult.mIsHandled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPointValid(event) && mSvgElement != null) {
                    mSvgElement.mLastPoint = new PointF(event.getX(), event.getY());
                    drawRequired();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSvgElement != null) {
                    mTouchResult.mIsHandled = true;
                    // A tap with no move never sets an end point, so the unfinished element is
                    // dropped before finishing is reported.
                    if (mSvgElement.mLastPoint == null) {
                        mSvgElement = null;
                    }
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }
}
