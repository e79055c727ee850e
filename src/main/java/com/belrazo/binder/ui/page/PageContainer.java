/*
 * Base view for one binder page that sends touch input either to a laser pointer dot or to scale,
 * rotation and tap gesture detectors. In laser pointer mode, each down or move places a 15dp dot
 * at the touch point and reports the point, passed through mapPoint, to the IPageControl; points
 * from the server go through mapPoint the other way and are only drawn. Otherwise the scale and
 * rotation detectors see each event when enabled, and the general detector sees it unless a scale
 * is in progress. Single taps and long presses are posted to the core event bus. Most editing
 * methods are empty hooks, and subclasses supply the layout via getLayoutRes.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;

public abstract class PageContainer extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {
    private ImageView laserPointerView;
    private FrameLayout.LayoutParams laserLayoutParams;
    /**
     * Half the dot size, subtracted from the touch point so the dot is centred on it.
     */
    private float laserOffsetX;
    private float laserOffsetY;
    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;
    protected GestureDetector mGestureDetector;
    /**
     * Current annotation tool; LaserPointer switches onTouchEvent into laser mode.
     */
    protected ShapeDrawStyle mShapeDrawStyle;
    protected IPageControl mPageControl;
    protected BinderPage mPage;
    /**
     * Both flags are checked on each event, so turning one off skips that detector from the next
     * event.
     */
    protected boolean mScaleGestureEnabled = true;
    protected boolean mRotateGestureEnabled = true;

    /**
     * Product of every scale factor reported by onScale; factors 1.2 then 0.5 leave 0.6, and
     * nothing here resets it.
     */
    protected float mScale = 1;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses count only while the view is long-clickable, which setupView turns on.
            if (isLongClickable()) {
                PageContainer.this.onLongPressed(e);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            PageContainer.this.onDoubleTapped();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the double-tap timeout passes with no second tap, so a double tap
            // never also posts a single-tap event.
            PageContainer.this.postSingleTapEvent(e);
            return true;
        }
    }

    public PageContainer(Context context) {
        super(context);
        setupView();
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Laser mode bypasses every gesture detector.
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    showLaserPoint(event.getX(), event.getY());
                    if (mPage != null) {
                        // The dot is drawn even without a page; the position is reported only when
                        // mPage is set.
                        sendLaserPointerMoved(mPage.getId(), event.getX(), event.getY());
                    }
                }
                break;
                default:
            }
        } else {
            if (mScaleGestureEnabled) {
                scaleDetector.onTouchEvent(event);
            }
            if (mRotateGestureEnabled) {
                rotationDetector.onTouchEvent(event);
            }
            detectGeneralGesture(event);
        }
        // Always consumes the event so this view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    protected void detectGeneralGesture(MotionEvent event) {
        // Taps and long presses are not detected while a pinch is in progress, so a pinch is not
        // read as a tap.
        if (!scaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mScale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
    }

    public void setPrimary(boolean primary) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the layout request runs after the current size-change pass rather than inside
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                PageContainer.this.requestLayout();
            }
        });
    }

    private void postSingleTapEvent(MotionEvent e) {
        // Single tap and long press post the same event code together with the raw MotionEvent.
        CoreEvent evt = CoreEvent.obtain(this, 501, e);
        CoreBusProvider.getInstance().post(evt);
    }

    protected void onLongPressed(MotionEvent e) {
        CoreEvent evt = CoreEvent.obtain(this, 501, e);
        CoreBusProvider.getInstance().post(evt);
    }

    protected void onDoubleTapped() {
    }

    public boolean isEditing() {
        return false;
    }

    public boolean isScaled() {
        return false;
    }

    public void startEdit() {
    }

    public void doneEdit() {
        // Leaves laser mode: the tool is reset to None, the clear is reported for the current
        // page, and the local dot is hidden.
        mShapeDrawStyle = ShapeDrawStyle.None;
        if (mPage != null) {
            sendLaserPointerCleared(mPage.getId());
        }
        hideLaserPoint();
    }

    public ShapeDrawStyle getAnnotationTool() {
        return mShapeDrawStyle;
    }

    public void setAnnotationTool(ShapeDrawStyle style) {
        this.mShapeDrawStyle = style;
        if (style != ShapeDrawStyle.LaserPointer) {
            hideLaserPoint();
        } else {
            // Starts the dot at the view's centre in parent coordinates; a 400x300 view at (0,0)
            // gives (200,150).
            float x = this.getX() + this.getWidth() / 2;
            float y = this.getY() + this.getHeight() / 2;
            showLaserPoint(x, y);
        }
    }

    private void showLaserPoint(float x, float y) {
        Resources r = getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // Dot size is 15dp in pixels; at density 2.0 that is 30px, so the offsets are 15 and a
        // touch at (100,200) gives margins 85 and 185. size/2 is integer division, so at density
        // 1.0 the 15px dot is offset by 7.
        int size = (int) (15 * dm.density);
        // The view is built and added once; later calls only move and show it.
        if (laserPointerView == null) {
            laserPointerView = new ImageView(getContext());
            laserPointerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            laserPointerView.setImageResource(R.drawable.annotation_laserpointer);
            laserLayoutParams = new FrameLayout.LayoutParams(size, size);
            laserOffsetX = size / 2;
            laserOffsetY = size / 2;
            laserLayoutParams.leftMargin = (int) (x - laserOffsetX);
            laserLayoutParams.topMargin = (int) (x - laserOffsetY);
            addView(laserPointerView, laserLayoutParams);
        }
        laserPointerView.setVisibility(VISIBLE);
        ((LayoutParams) laserPointerView.getLayoutParams()).leftMargin = (int) (x - laserOffsetX);
        ((LayoutParams) laserPointerView.getLayoutParams()).topMargin = (int) (y - laserOffsetY);
        // Reapplying the params makes the margin change take effect.
        laserPointerView.setLayoutParams(laserPointerView.getLayoutParams());
        // Keeps the dot above any page content added after it.
        laserPointerView.bringToFront();
        laserPointerView.invalidate();
    }

    public void showLaserPointFromServer(float x, float y) {
        float[] p = new float[]{x, y};
        // Mapped for display before drawing; nothing is reported back to the page control.
        mapPoint(p, true);
        showLaserPoint(p[0], p[1]);
    }

    public void clearLaserPointFromServer() {
        hideLaserPoint();
    }

    private void sendLaserPointerMoved(String pageId, float x, float y) {
        float[] p = new float[]{x, y};
        // Mapped the other way from display input, and truncated to int before it is sent.
        mapPoint(p, false);
        if (mPageControl != null) {
            mPageControl.onLaserPointerMoved(pageId, (int) p[0], (int) p[1]);
        }
    }

    private void sendLaserPointerCleared(String pageId) {
        if (mPageControl != null) {
            mPageControl.onLaserPointerCleared(pageId);
        }
    }

    public void hideLaserPoint() {
        if (laserPointerView != null) {
            // Hidden as GONE rather than removed, so showLaserPoint can reuse the view.
            laserPointerView.setVisibility(GONE);
            laserPointerView.invalidate();
        }
    }

    public void editSelectedElement() {
    }

    public void setStrokeWidth(float width) {
    }

    public void setColor(int selectedColor) {
    }

    public void setPageControl(IPageControl pageControl) {
        this.mPageControl = pageControl;
    }

    public void setTextTagData(TextTagData textTagData) {

    }

    public void addImage(String path) {

    }

    public void deleteSelectedElement() {

    }

    public void doneSelectedElement() {

    }

    public void bringSelectedElementToFront() {

    }

    public void onSignatureSaved() {

    }

    public void onAudioBubbleSaved(BubbleTagData bubble) {

    }

    public void showOriginalImage() {
    }

    public void doneEditText() {
    }

    /**
     * No-op here, so points pass through unchanged unless a subclass overrides it.
     */
    protected void mapPoint(float[] points, boolean forDisplay) {

    }

    /**
     * Called from setupView during construction, before subclass fields are initialised, so it
     * must not depend on them; returning 0 skips inflation.
     */
    protected abstract int getLayoutRes();

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onResume() {
    }

    public void onPause() {

    }

    public void onDestroy() {
    }

    private void setupView() {
        // Enables long clicks, which GestureListener checks before handling a long press.
        super.setLongClickable(true);
        if (getLayoutRes() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        }
        // The detectors are created after inflation and are in place before any touch event can
        // arrive.
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        rotationDetector = new RotationGestureDetector(this);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
    }
}
