/*
 * Draws a straight line in one drag. A valid touch-down creates a new line element and fixes its
 * start, each valid move updates the end and asks for a redraw, and touch-up sets the final end
 * and reports completion. If there is no element or the point is invalid, the event is marked
 * unhandled so the host can pass it on.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.am.svg.SvgLineElement;

public class LineDrawer extends SimpleShapeDrawerBase<SvgLineElement> {

    public LineDrawer() {
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Both flags are reset on every event; a redraw is requested through drawRequired only
        // where the line changed.
        mTouchResult.mIsHandled = true;
        mTouchResult.mIsDrawRequired = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each valid touch-down replaces any earlier line element, so every gesture makes
                // a fresh line.
                if (isPointValid(event)) {
                    mSvgElement = new SvgLineElement();
                    initSvgElement(mSvgElement);
                    mSvgElement.setX1(event.getX());
                    mSvgElement.setY1(event.getY());
                    mTouchResult.mIsDrawRequired = false;
                } else {
                    mTouchResult.mIsHandled = false;
                    mTouchResult.mIsDrawRequired = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSvgElement != null && isPointValid(event)) {
                    mSvgElement.setX2(event.getX());
                    mSvgElement.setY2(event.getY());
                    drawRequired();
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSvgElement != null) {
                    // The end moves only if the lift point is valid; otherwise the end from the
                    // last move stays. Completion is reported in both cases.
                    if (isPointValid(event)) {
                        mSvgElement.setX2(event.getX());
                        mSvgElement.setY2(event.getY());
                        drawRequired();
                    }
                    if (mDrawCallback != null) {
                        mDrawCallback.onDrawFinished();
                    }
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            default:
                break;
        }
        return mTouchResult;
    }

}
