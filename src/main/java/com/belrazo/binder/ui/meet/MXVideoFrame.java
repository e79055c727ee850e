package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame that holds the meet's video screen view; a single tap on it is reported to its
 * listener unless disableClickListener was called.
 */
public class MXVideoFrame extends FrameLayout {

    public interface OnVideoFrameEventsListener {
        void onSingleTapped(MXVideoFrame v);
    }

    private OnVideoFrameEventsListener listener;
    private boolean clickEnabled = true;
    private final GestureDetector gestureDetector;

    public MXVideoFrame(Context context) {
        this(context, null);
    }

    public MXVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture and
                // confirm a single tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps are dropped while clicks are disabled or no listener is set.
                if (clickEnabled && listener != null) {
                    listener.onSingleTapped(MXVideoFrame.this);
                }
                return true;
            }
        });
    }

    public void setOnEventListener(OnVideoFrameEventsListener listener) {
        this.listener = listener;
    }

    /**
     * One-way: nothing here turns clicks back on.
     */
    public void disableClickListener() {
        clickEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (clickEnabled) {
            // The detector only watches; super's answer is returned, so child views still get the
            // touches.
            gestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While enabled, touches that reach the frame itself are consumed by the detector.
        return clickEnabled ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }
}
