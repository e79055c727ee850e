/*
 * Vertical scroll view that never takes over touches from its children and scrolls from
 * dispatchTouchEvent instead. Each event is dispatched normally first. If that dispatch handled it
 * and shouldHandleTouch agrees (the listener allows it, no pinch is in progress, and it is not a
 * tap or double tap), the event is also fed to this view's own onTouchEvent. onInterceptTouchEvent
 * only runs the detectors and the framework interception for their side effects. onSizeChanged
 * stretches the first child to the new size.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VScroller extends ScrollView {

    /**
     * When null, scrolling is always allowed.
     */
    private OnVScrollListener listener;

    public interface OnVScrollListener {
        boolean canScroll(VScroller sv);
    }

    public void setOnVScrollListener(OnVScrollListener listener) {
        this.listener = listener;
    }

    private static Logger logger = LoggerFactory.getLogger(VScroller.class);

    private ScaleGestureDetector scaleGestureDetector;
    protected GestureDetector mGestureDetector;

    public VScroller(Context context) {
        super(context);
        initScaleGestureDetector(context);
    }

    protected void initScaleGestureDetector(Context ctx) {
        this.scaleGestureDetector = new ScaleGestureDetector(ctx, new ScaleGestureListener());
        mGestureDetector = new GestureDetector(ctx, new GestureListener(), null, true);
    }

    public VScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleGestureDetector(context);
    }

    public VScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleGestureDetector(context);
    }

    protected ViewGroup getFirstChid() {
        int nCount = this.getChildCount();
        return (nCount == 0) ? null:(ViewGroup)getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean bRet = false;
        try {
            // A framework IllegalArgumentException is swallowed, and the event is reported as
            // unhandled.
            bRet = super.onTouchEvent(ev);
        }
        catch (IllegalArgumentException e)
        {
        }
        logger.debug("MXScrollView", "ScrollView onTouchEvent bRet=" + bRet );
        return bRet;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Called to feed the gesture detectors; the result is not used
        boolean bRet = shouldHandleTouch(ev);
        // The ScrollView interception still runs so it can update its own motion tracking, but the
        // method always returns false and the children keep the events.
        bRet = super.onInterceptTouchEvent(ev);
        logger.debug("MXScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
        return false;
    }

    /**
     * Returns true only when the listener allows scrolling, no pinch is in progress and the
     * gesture detector did not consume the event. For example, the ACTION_UP of a single tap gives
     * false, because onSingleTapUp returns true.
     */
    private boolean shouldHandleTouch(MotionEvent ev) {
        if (listener == null || listener.canScroll(this)) {
            if (!scaleGestureDetector.onTouchEvent(ev) || !scaleGestureDetector.isInProgress())
                return !mGestureDetector.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean bRet = super.dispatchTouchEvent(ev);
        logger.debug("MXScrollView", "ScrollView dispatchTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
        // Only events already handled during dispatch are forwarded, and only when
        // shouldHandleTouch agrees; forwarding does not change the value returned.
        if (bRet && this.shouldHandleTouch(ev)) {
            this.onTouchEvent(ev);
        }
        return bRet;
    }


    /**
     * Returning true from onScaleBegin makes isInProgress report a pinch until it ends, and
     * shouldHandleTouch checks that.
     */
    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }

    /**
     * Returning true consumes taps and double taps, which keeps them from being forwarded to
     * onTouchEvent.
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
        logger.debug("VScrollView", "onSizeChanged width=" + getWidth() + " height=" + getHeight());
        logger.debug("VScrollView", "onSizeChanged w:h=(" + w + ":" + h + ") oldwh=(" + oldw + ":" + oldh);

        ViewGroup child = getFirstChid();
        if (child != null)
        {
            // Lays out the first child to fill the new size exactly, from (0,0) to (w,h).
            child.layout(0, 0, w, h);
        }
    }
}
