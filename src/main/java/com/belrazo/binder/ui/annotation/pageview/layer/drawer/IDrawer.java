/*
 * Contract for a drawing tool. The tool is given the drawable area, callbacks, page control, text
 * settings and undo target. It receives touch events and gesture calls, and draws its in-progress
 * element on request.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.IDrawerAttributes;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;

public interface IDrawer extends IDrawerAttributes {
    /**
     * Returns whether the event was handled and which area needs redrawing; DrawerBase reuses one
     * result object for all events.
     */
    TouchResult onTouchEvent(MotionEvent event);
    void draw(Canvas canvas);
    void clear();
    SvgElement getCurrentSvgElement();
    void drawSelectedSvgElement(SvgElement svgElement);
    boolean isSupportStokeSetting();
    void reset();
    void setDrawableRectF(RectF drawableRectF);
    void setDrawCallback(DrawCallback callback);
    void setSelectCallback(SelectCallback callback);
    void setMovableCallback(MovableCallback callback);
    /**
     * Tells whether the gesture methods below apply; each of them returns whether the tool handled
     * the call.
     */
    boolean isSupportGestureDetect();
    boolean scaleTo(float scaleFactor, float x, float y, float scale);
    boolean scrollBy(float distanceX, float distanceY);
    boolean doubleTap(float x, float y);
    boolean rotate(int degree);
    boolean isSelectable();
    void setPageControl(IPageControl pageControl);
    void setTextTagData(TextTagData data);
    void setUndoable(Undoable undoable);
}
