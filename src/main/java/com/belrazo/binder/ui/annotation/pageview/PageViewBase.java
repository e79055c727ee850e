/*
 * Base for a page view that stacks ILayer objects and routes touch gestures to them.
 * handleTouchEvent feeds touch events to a pinch-scale detector and a RotationGestureDetector.
 * detectGeneralGesture feeds a scroll and tap GestureDetector. Each resulting callback walks
 * mLayers in order and stops at the first layer that reports it consumed the gesture. A running
 * page scale is handed to layers as an absolute value and resynced from BackgroundLayer after that
 * layer clamps or steps its zoom. Edit mode only changes how double taps are routed.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.ILayer;

import java.util.ArrayList;
import java.util.List;

public abstract class PageViewBase extends FrameLayout implements
        ScaleGestureDetector.OnScaleGestureListener,
        RotationGestureDetector.OnRotationGestureListener {
    /**
     * Never changed in this class. When true, double taps skip every BackgroundLayer so another
     * layer can take them.
     */
    protected boolean mEditMode = false;
    /**
     * Layers in priority order. Each gesture handler walks the list from the front and stops at
     * the first layer whose method returns true, so list order decides which layer consumes
     * scrolls, scale steps, rotations and taps.
     */
    protected List<ILayer> mLayers = new ArrayList<ILayer>();
    protected boolean mScaleGestureEnabled = true;
    protected boolean mRotateGestureEnabled = true;
    /**
     * Cumulative pinch scale, passed to layers as an absolute value rather than a per-event step.
     */
    private float pageScale = 1.0f;

    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;
    private GestureDetector generalDetector;

    public PageViewBase(Context context) {
        super(context);
        init();
    }

    public PageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageViewBase(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this after the super constructor, so the detectors exist before any
     * touch event. This view listens for scale and rotation; a private listener handles scroll and
     * taps.
     */
    protected void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        rotationDetector = new RotationGestureDetector(this);
        generalDetector = new GestureDetector(getContext(), new PageGestureListener());
    }

    /**
     * Only the scale and rotation detectors are fed here. Scroll and tap detection happens only
     * through detectGeneralGesture, which callers must invoke themselves. Always returns true.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (mScaleGestureEnabled) {
            scaleDetector.onTouchEvent(event);
        }

        if (mRotateGestureEnabled) {
            rotationDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Skipped while a pinch is in progress, so two-finger movement is not also reported as a
     * scroll or a tap.
     */
    protected void detectGeneralGesture(MotionEvent event) {
        if(!scaleDetector.isInProgress()) {
            generalDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // The detector's factor is relative to the previous event, so multiplying builds an
        // absolute scale: from 1.0, factors 1.5 then 1.2 give 1.8.
        pageScale *= scaleGestureDetector.getScaleFactor();

        for (ILayer layer : mLayers) {
            boolean ret = layer.scaleTo(pageScale, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), scaleDetector.getScaleFactor());
            if (ret) {
                // Resyncs with the layer's own clamp. From pageScale 1.0 a factor 0.8 gives 0.8,
                // BackgroundLayer floors its scale to 1.0, and pageScale returns to 1.0 instead of
                // drifting below it. The > 0 check ignores a scale that was never set.
                if (layer instanceof BackgroundLayer) {
                    if (((BackgroundLayer) layer).mScale > 0) {
                        pageScale = ((BackgroundLayer) layer).mScale;
                    }
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Begin and end reach every layer, unlike scale steps, which stop at the first consumer.
        for (ILayer layer : mLayers) {
            layer.onScaleBegin();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        for (ILayer layer : mLayers) {
            layer.onScaleEnd();
        }
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        for (ILayer layer : mLayers) {
            // The cast truncates toward zero, so a per-event step of 2.9 degrees arrives as 2 and
            // -0.6 as 0.
            boolean ret = layer.rotate((int) rotationDetector.getAngle());
            if (ret) {
                break;
            }
        }
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    private class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            for (ILayer layer : mLayers) {
                // GestureDetector reports distance as previous minus current position, so negating
                // it gives movement in the finger's direction.
                boolean ret = layer.scrollBy(-distanceX, -distanceY);
                if (ret) {
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            for (ILayer layer : mLayers) {
                // In edit mode the background never zooms on double tap, and the tap falls through
                // to the remaining layers.
                if (mEditMode && layer instanceof BackgroundLayer) {
                    continue;
                }

                boolean ret = layer.doubleTap(e.getX(), e.getY());
                if (ret) {
                    if (layer instanceof BackgroundLayer) {
                        if (((BackgroundLayer) layer).mScale > 0) {
                            pageScale = ((BackgroundLayer) layer).mScale;
                        }
                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (ILayer layer : mLayers) {
                boolean ret = layer.onSingleTapConfirmed(e.getX(), e.getY());
                if (ret) {
                    break;
                }
            }
            return true;
        }
    }

}
