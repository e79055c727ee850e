/*
 * Horizontal scroll view that decides for each touch whether to take it over for scrolling. An
 * optional listener can veto scrolling. A pinch in progress, and taps or double taps recognized by
 * the gesture detector, are never intercepted, so they reach the child. An
 * IllegalArgumentException thrown by the framework's touch handling is caught and the event counts
 * as unhandled. onSizeChanged stretches the first child to the scroller's new size.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HScroller extends HorizontalScrollView {
    /**
     * When null, scrolling is always allowed.
     */
    private OnHScrollListener listener;

    public interface OnHScrollListener {
        boolean canScroll(HScroller sv);
    }

    public void setOnHScrollListener(OnHScrollListener listener) {
        this.listener = listener;
    }

    private static Logger logger = LoggerFactory.getLogger(HScroller.class);
    private ScaleGestureDetector scaleGestureDetector;
    protected GestureDetector mGestureDetector;

    protected void initScaleGestureDetector(Context ctx) {
        // The scale detector's isInProgress result and the tap detector's return value are what
        // onInterceptTouchEvent checks before it intercepts.
        this.scaleGestureDetector = new ScaleGestureDetector(ctx, new HScroller.ScaleGestureListener());
        mGestureDetector = new GestureDetector(ctx, new GestureListener(), null, true);
    }

    public HScroller(Context context) {
        super(context);
        initScaleGestureDetector(context);
    }

    public HScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleGestureDetector(context);
    }

    public HScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleGestureDetector(context);
    }

    /**
     * Returns the first child cast to ViewGroup, or null when there are no children; a child that
     * is not a ViewGroup would throw ClassCastException.
     */
    protected ViewGroup getFirstChid() {
        int nCount = this.getChildCount();
        return (nCount == 0) ? null:(ViewGroup)getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        int oldAction = ev.getAction();

        // Interception needs all three: the listener allows scrolling, no pinch is in progress and
        // the event is not consumed as a tap or double tap. Any failed check returns false, so the
        // child gets the event. The scale detector sees every event that passes the listener
        // check, because it is evaluated first.
        if (listener == null || listener.canScroll(this)) {
            if (!scaleGestureDetector.onTouchEvent(ev) || !scaleGestureDetector.isInProgress()) {
                if (!mGestureDetector.onTouchEvent(ev))
                {
                    bRet = false;
                    // A framework IllegalArgumentException here is swallowed, and bRet stays
                    // false.
                    try {
                        bRet = super.onInterceptTouchEvent(ev);
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                    logger.debug("MXHScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction() + " oldAction=" + oldAction);
                }
            }
        }
        return bRet;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean bRet = false;
        try {
            int oldAction = ev.getAction();
            // Uses the same exception handling as interception: the error is logged and the event
            // is reported as unhandled.
            bRet = super.onTouchEvent(ev);
            logger.debug("MXHScrollView", "ScrollView onTouchEvent bRet=" + bRet + " ev=" + ev.getAction() + " oldAction=" +oldAction );
        }
        catch (IllegalArgumentException e)
        {
            logger.error("MXHScrollView", "e=" + e.getMessage());
        }

        return bRet;
    }

    /**
     * Returning true from onScaleBegin makes the detector report a scale in progress for the rest
     * of the pinch.
     */
    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }

    /**
     * Returning true consumes single taps and double taps, so onInterceptTouchEvent leaves them to
     * the child.
     */
    public class GestureListener  extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            logger.debug("", "VScrollView onDoubleTap");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            logger.debug("", "VScrollView onSingleTapUp");
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        logger.debug("HScrollView", "onSizeChanged width=" + getWidth() + " height=" + getHeight());

        int nCount = this.getChildCount();
        if (nCount > 0)
        {
            ViewGroup v = (ViewGroup)getChildAt(0);
            if (v.getWidth() != 0 && v.getHeight() == 0)
            {
            }
        }

        ViewGroup child = getFirstChid();
        if (child != null)
        {
            // Places the first child at the scroller's full new size; for example, a resize to
            // 1080x600 lays it out at (0,0)-(1080,600).
            child.layout(0, 0, w, h);
        }
    }
}
