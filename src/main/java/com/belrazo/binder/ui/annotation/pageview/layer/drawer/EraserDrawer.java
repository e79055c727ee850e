/*
 * Erases whatever the select callback finds under each down, move or lift point inside the
 * drawable area, and draws nothing itself.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.am.svg.SvgElement;

public class EraserDrawer extends DrawerBase<SvgElement> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsDrawRequired = false;
        // Every event is reported as handled, including events outside the area.
        mTouchResult.mIsHandled = true;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isPointValid(event)) {
                    mSelectCallback.eraseElementByXY(event.getX(), event.getY());
                    // A redraw is asked for only when an erase request was made.
                    mTouchResult.mIsDrawRequired = true;
                }
                break;
        }
        return mTouchResult;
    }

    @Override
    public void draw(Canvas canvas) {
        //Do nothing.
    }
}
