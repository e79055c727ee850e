/*
 * Draws a freehand pen stroke as a list of points. A valid touch-down starts a new points element,
 * each valid move adds a point and asks for a redraw, and touch-up reports completion if a stroke
 * exists. The touch result flags are not reset on each event here.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.am.svg.SvgPointsElement;

public class PenDrawer extends SimpleShapeDrawerBase<SvgPointsElement> {
    public PenDrawer() {
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mSvgElement = new SvgPointsElement();
                    initSvgElement(mSvgElement);
                    mSvgElement.addPoint(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // If the touch-down was on an invalid point, no stroke was started and these moves
                // are ignored.
                if (isPointValid(event) && mSvgElement != null) {
                    mSvgElement.addPoint(event.getX(), event.getY());
                    drawRequired();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no stroke started does not report completion.
                if (mSvgElement != null)
                    mDrawCallback.onDrawFinished();
                break;
            default:
                break;
        }
        return mTouchResult;
    }
}
