/*
 * A FrameLayout that reports confirmed single taps anywhere inside it to an OnClickUpListener
 * without taking touches from its children. Every event that passes through onInterceptTouchEvent
 * is fed to one gesture detector, and interception is always declined. When no child consumes the
 * down, onTouchEvent gets the rest of the stream and feeds it to the same detector, so taps on
 * empty space are still recognised. The listener may be null, in which case taps are seen but go
 * nowhere.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class LiveMeetFragmentContainer extends FrameLayout {
    private static final String TAG = LiveMeetFragmentContainer.class.getSimpleName();

    private GestureDetectorCompat gestureDetector;
    private OnClickUpListener listener;

    public LiveMeetFragmentContainer(Context context) {
        super(context);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attributeSet, int flags) {
        super(context, attributeSet, flags);

    }

    {
        // Instance initializer, so every constructor gets the detector. It is built on the
        // application context from ApplicationDelegate rather than the view's own context.
        gestureDetector = new GestureDetectorCompat(ApplicationDelegate.getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Fires only after the double-tap timeout passes with no second tap, so a double tap
            // does not report a click.
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onClickUp();
                }
                return false;
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        Log.e(TAG, "onInterceptTouchEvent and action is " + action);
        gestureDetector.onTouchEvent(ev);
        // Returning false leaves every gesture with the children, so their own clicks keep working
        // while taps are observed here.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached only when no child took the down; the down was already observed above, so
        // pass on the rest of the stream and keep it coming here.
        if (MotionEventCompat.getActionMasked(ev) != MotionEvent.ACTION_DOWN) {
            gestureDetector.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * Replaces any earlier listener; passing null silences tap reports.
     */
    void setMotionEventListener(OnClickUpListener listener) {
        this.listener = listener;
    }

    interface OnClickUpListener {
        void onClickUp();
    }
}
