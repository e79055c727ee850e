/*
 * Creates and moves a single text-area annotation. A tap when there is no element first tries to
 * select one; if none is found, it creates one at the tap point, applies mTextTagData if set, and
 * passes it to the movable callback for text entry. Later touch-downs inside its bounds mark it as
 * touched so moves translate it, and a touch-down outside finishes the session. isTouchingElement
 * links touch-down, move, lift and draw.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SVGTextareaElement;

public class TextDrawer extends DrawerBase<SVGTextareaElement> {

    /**
     * True while the element is the drag target; draw renders the full element only while it is
     * set.
     */
    private boolean isTouchingElement = false;
    /**
     * Previous touch position as stored by mapPoint; each move delta is measured from it.
     */
    private PointF lastPoint = new PointF();

    public TextDrawer() {
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    // The point is stored before branching, so a drag that begins on this
                    // touch-down has its anchor.
                    mapPoint(lastPoint, event);
                    if (mSvgElement != null) {
                        if (mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                            isTouchingElement = true;
                            mTouchResult.mIsShowSelectContextMenu = true;
                            drawRequired();
                        } else {
                            // A touch-down outside the element ends the editing session.
                            mDrawCallback.onDrawFinished();
                            isTouchingElement = false;
                        }
                    } else {
                        mTouchResult.mIsShowSelectContextMenu = false;
                    }
                } else {
                    isTouchingElement = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPointValid(event) && isTouchingElement) {
                    if (mSvgElement != null) {
                        // The delta is applied first and lastPoint is updated after, so each move
                        // is relative to the one before.
                        mSvgElement.translate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                        mTouchResult.mIsShowSelectContextMenu = false;
                        drawRequired();
                        mapPoint(lastPoint, event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A valid tap off the element first tries to select an existing element there. If
                // mSvgElement is still null afterwards, a new text element is created.
                if (isPointValid(event) && !isTouchingElement) {
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                    if (mSvgElement == null) {
                        mSvgElement = new SVGTextareaElement();
                        initSvgElement(mSvgElement);
                        if (mTextTagData != null) {
                            mSvgElement.applyTextTagData(mTextTagData);
                        }
                        mSvgElement.setX(event.getX());
                        mSvgElement.setY(event.getY());
                        mTouchResult.mIsShowSelectContextMenu = false;
                        mMovableCallback.startEditText(mSvgElement);
                    } else {
                        // An element present after the select call is treated as touched, so draw
                        // shows it in full.
                        isTouchingElement = true;
                        drawRequired();
                    }
                }
                if (isTouchingElement) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }

                break;
            default:
                break;
        }
        return mTouchResult;
    }


    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            // The select background is always drawn; the element itself is drawn only while
            // touched.
            if (isTouchingElement) {
                mSvgElement.draw(canvas);
            }
            mSvgElement.drawBackgroundForSelect(canvas);
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        // Clears the touch state along with the base reset.
        isTouchingElement = false;
    }
}
