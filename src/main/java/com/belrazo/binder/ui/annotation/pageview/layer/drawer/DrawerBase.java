/*
 * Shared state and default behaviour for drawing tools that build one SVG element at a time from
 * touches. Subclasses create mSvgElement in onTouchEvent and seed it through initSvgElement with
 * the current stroke, fill and font settings. They call drawRequired to fill the shared
 * TouchResult with a dirty rectangle, and report completion through the draw callback.
 * setDrawableRectF must run before any touch handling, because isPointValid dereferences the
 * rectangle. Gesture, rotation, stroke-setting and selection support default to off, for
 * subclasses to override.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgAudioBubbleElement;
import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;

public abstract class DrawerBase<T extends SvgElement> implements IDrawer {
    /**
     * The element being drawn or held; null when the tool is idle.
     */
    protected T mSvgElement;
    /**
     * When a subclass sets it, its redraw bounds are added to the dirty rectangle.
     */
    protected SvgElement mOldSvgElement;
    /**
     * Defaults given to each new element: blue stroke, no fill (null) and width 3.
     */
    protected Integer mStrokeColor = Color.BLUE;
    protected Integer mFillColor = null;
    protected float mStrokeWidth = 3;
    protected RectF mDrawableRectF;
    protected DrawCallback mDrawCallback;
    protected SelectCallback mSelectCallback;
    protected MovableCallback mMovableCallback;
    /**
     * A single TouchResult is returned for every event, so any field a subclass does not reset
     * carries over from earlier events.
     */
    protected TouchResult mTouchResult = new TouchResult();
    protected IPageControl mPageControl;
    protected TextTagData mTextTagData;
    /**
     * Applied as the weight of text-area and audio bubble elements only.
     */
    protected float mFontSize;
    /**
     * Set back to true by reset.
     */
    protected boolean mIsFirstTimeSelected = true;
    protected Undoable mUndoable;

    @Override
    public void drawSelectedSvgElement(SvgElement svgElement) {
        // Do necessary initialize
        svgElement.generatePath();
        // draw the current selected element before override
        if (mSvgElement != null && mDrawCallback != null) {
            // Called while mSvgElement still refers to the old element, so the callback can still
            // reach it through getCurrentSvgElement.
            mDrawCallback.onDrawFinished();
        }
        // Unchecked cast: an element not of the subclass's type fails only later, where it is used
        // as T.
        mSvgElement = (T) svgElement;
    }

    protected boolean isPointValid(MotionEvent event) {
        // Takes the event's view coordinates.
        return mDrawableRectF.contains(event.getX(), event.getY());
    }

    @Override
    public void setStrokeColor(Integer strokeColor) {
        mStrokeColor = strokeColor;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    @Override
    public void setFillColor(Integer fillColor) {
        mFillColor = fillColor;
    }

    @Override
    public void setFontSize(float size) {
        mFontSize = size;
    }

    @Override
    public void setDrawableRectF(RectF drawableRectF) {
        this.mDrawableRectF = drawableRectF;
    }

    @Override
    public void setDrawCallback(DrawCallback drawCallback) {
        this.mDrawCallback = drawCallback;
    }

    @Override
    public void setSelectCallback(SelectCallback selectCallback) {
        this.mSelectCallback = selectCallback;
    }

    @Override
    public void setMovableCallback(MovableCallback callback) {
        this.mMovableCallback = callback;
    }

    @Override
    public void setPageControl(IPageControl control) {
        this.mPageControl = control;
    }

    @Override
    public void clear() {
        // Drops the element but leaves mIsFirstTimeSelected as it is, unlike reset.
        mSvgElement = null;
    }

    @Override
    public SvgElement getCurrentSvgElement() {
        return mSvgElement;
    }

    @Override
    public void reset() {
        mSvgElement = null;
        mIsFirstTimeSelected = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            // The path is rebuilt on every draw, so changes made through setters since the last
            // frame appear.
            mSvgElement.generatePath();
            mSvgElement.draw(canvas);
        }
    }

    protected void drawRequired() {
        // Marks the event handled and asks for a redraw; the dirty rectangle is replaced only when
        // an element exists, otherwise the previous one stays.
        mTouchResult.mIsDrawRequired = true;
        mTouchResult.mIsHandled = true;
        if (mSvgElement != null) {
            mTouchResult.mDirtyRect = mSvgElement.getBoundsForRedraw();
            if (mOldSvgElement != null) {
                // Example: element bounds (0, 0, 10, 10) and old bounds (5, 5, 20, 20) give a
                // dirty rectangle of (0, 0, 20, 20).
                mTouchResult.mDirtyRect.union(mOldSvgElement.getBoundsForRedraw());
            }
        }
    }

    protected void initSvgElement(SvgElement element) {
        // init default settings.
        element.setStrokeColor(mStrokeColor);
        element.setStrokeWidth(mStrokeWidth);
        element.setFillColor(mFillColor);
        // Font size applies only to the two text-bearing element types.
        if (element instanceof SVGTextareaElement) {
            ((SVGTextareaElement) element).setWeight(mFontSize);
        }
        if (element instanceof SvgAudioBubbleElement) {
            ((SvgAudioBubbleElement) element).setWeight(mFontSize);
        }
    }

    protected void mapPoint(PointF point, MotionEvent event) {
        // Overwrites the given point in place instead of creating a new one for each event.
        point.x = event.getX();
        point.y = event.getY();
    }

    @Override
    public boolean isSupportGestureDetect() {
        // This and the gesture methods below default to off or false, meaning not handled;
        // subclasses override the ones they support.
        return false;
    }

    @Override
    public boolean scaleTo(float scaleFactor, float x, float y, float scale) {
        return false;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean rotate(int degree) {
        return false;
    }

    @Override
    public boolean isSupportStokeSetting() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setTextTagData(TextTagData data) {
        mTextTagData = data;
    }

    @Override
    public void setUndoable(Undoable undoable) {
        mUndoable = undoable;
    }
}
