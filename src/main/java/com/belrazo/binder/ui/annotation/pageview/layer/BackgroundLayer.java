/*
 * Displays the page bitmap and handles the gestures PageViewBase forwards: absolute zoom floored
 * at 1, stepped double-tap zoom, and pans clamped to the image edges. It declines rotation and
 * single taps. The composed transform is a base matrix that fits and centers a page of the size
 * given to setPageSize, followed by mSuppMatrix from ImageViewTouchBase. The base is recomputed on
 * layout, on page size changes and for new bitmaps. The composition is pushed to registered matrix
 * listeners each time the image matrix is read.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;

import com.belrazo.binder.ui.annotation.pageview.common.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The image layer for background
 */
public class BackgroundLayer extends ImageViewTouchBase implements IBackgroundLayer {

    /**
     * Absolute zoom, which PageViewBase reads to resync its own scale. It stays 0 until the first
     * scale or double tap, which is why readers check > 0.
     */
    public float mScale;
    private float pageWidth;
    private float pageHeight;

    private List<ILayer.MatrixListener> matrixListeners = new ArrayList<ILayer.MatrixListener>();
    /**
     * Transform that fits the page into the view and centers it; mSuppMatrix is applied after it.
     */
    private Matrix baseMatrix = new Matrix();

    /**
     * Instantiates a new background layer.
     *
     * @param ctx the ctx
     */
    public BackgroundLayer(Context ctx) {
        super(ctx);
    }

    /**
     * Instantiates a new background layer.
     *
     * @param ctx   the ctx
     * @param attrs the attrs
     */
    public BackgroundLayer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public boolean scaleTo(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        // With no bitmap, returning false lets PageViewBase offer the gesture to the next layer.
        if (mBitmapDisplayed == null || mBitmapDisplayed.getBitmap() == null) {
            return false;
        }

        Log.d("BackgroundILayer", "scaleTo() called with: " + "scaleFactor = [" + scaleFactor + "], focusX = [" + focusX + "], focusY = [" + focusY + "], deltaFactor = [" + deltaFactor + "]");
        // scaleFactor is absolute, not a step. Values below 1 are floored, so 0.8 zooms to 1.0.
        // deltaFactor is only logged.
        if (scaleFactor >= 1.0) {
            mScale = scaleFactor;
        } else {
            mScale = 1.0f;
        }
        zoomTo(mScale, focusX, focusY);
        return true;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        if (mBitmapDisplayed == null || mBitmapDisplayed.getBitmap() == null) {
            return false;
        }

        Log.d("BackgroundILayer", "scrollBy() called with: " + "dx = [" + dx + "], dy = [" + dy + "]");

        panBy(dx, dy);
        return true;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        if (mBitmapDisplayed == null || mBitmapDisplayed.getBitmap() == null) {
            return false;
        }

        // Cycles the zoom 1, 2, 4, 1, centered on the tap. Any scale under 2, including the unset
        // 0, goes to 2. A scale from 2 up to just under 4 goes to 4, and 4 or more resets to 1.
        if (mScale < 2.0f) {
            mScale = 2.0f;
        } else if (mScale < 4.0f) {
            mScale = 4.0f;
        } else {
            mScale = 1.0f;
        }

        scaleTo(mScale, x, y, 0.0f);
        return true;
    }

    @Override
    public void onScaleBegin() {

    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public boolean rotate(int rotation) {
        // Returning false passes rotation on to the next layer.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputed before the superclass lays out, because the fit depends on getWidth and
        // getHeight, which are 0 until the view is measured.
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
    }

    protected void getProperBaseMatrix(float w, float h, Matrix matrix) {

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        matrix.reset();

        float scale;
        // The fit scale is the smaller of the two view-to-page ratios, each capped at mMaxScale,
        // and the page is then centered. For a 1000×800 view and a 500×500 page the ratios are 2
        // and 1.6, so the scale is 1.6 if the cap allows, with translation (100, 0).
        float widthScale = Math.min(viewWidth / w, (float) mMaxScale);
        float heightScale = Math.min(viewHeight / h, (float) mMaxScale);
        scale = Math.min(widthScale, heightScale);

        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - (w * scale)) / 2F,
                (viewHeight - (h * scale)) / 2F);
    }

    @Override
    protected void panBy(float dx, float dy) {
        float displayTranslateX = getValue(mDisplayMatrix, Matrix.MTRANS_X);
        float displayTranslateY = getValue(mDisplayMatrix, Matrix.MTRANS_Y);
        float displayScale = getValue(mDisplayMatrix, Matrix.MSCALE_X);
        float currentImageWidth = mBitmapDisplayed.getWidth() * displayScale;
        float currentImageHeight = mBitmapDisplayed.getHeight() * displayScale;

        // The clamp keeps the image from exposing empty space inside the view. An image no wider
        // than the view cannot move sideways. Otherwise dx ranges from the offset that puts the
        // right edge on the view's right edge to the one that puts the left edge at 0. For a
        // 1000-wide view, a 1500-wide image and translate -200, the range is -300 to 200, so dx
        // 500 becomes 200.
        if (mThisWidth >= currentImageWidth) {
            dx = 0;
        } else {
            float horizontalPaddingOffset = mThisWidth - currentImageWidth - displayTranslateX;
            float horizontalPaddingOffset2 = -displayTranslateX;

            if (dx < horizontalPaddingOffset) {
                dx = horizontalPaddingOffset;
            }

            if (dx > horizontalPaddingOffset2) {
                dx = horizontalPaddingOffset2;
            }
        }

        // The same clamp, applied vertically.
        if (mThisHeight >= currentImageHeight) {
            dy = 0;
        } else {
            float verticalPaddingOffset = mThisHeight - currentImageHeight - displayTranslateY;
            float verticalPaddingOffset2 = -displayTranslateY;

            if (dy < verticalPaddingOffset) {
                dy = verticalPaddingOffset;
            }

            if (dy > verticalPaddingOffset2) {
                dy = verticalPaddingOffset2;
            }
        }

        super.panBy(dx, dy);
    }

    /**
     * Reused on every call instead of allocating. Listeners receive this same instance, and its
     * contents change on the next call.
     */
    private Matrix composedMatrix = new Matrix();

    @Override
    protected Matrix getImageViewMatrix() {
        super.getImageViewMatrix();
        // Listeners get the base matrix followed by mSuppMatrix each time the image matrix is
        // read.
        composedMatrix.set(baseMatrix);
        composedMatrix.postConcat(mSuppMatrix);

        for (ILayer.MatrixListener listener : matrixListeners) {
            listener.onDisplayMatrixChanged(composedMatrix);
        }
        return mDisplayMatrix;
    }

    @Override
    public void addMatrixListener(ILayer.MatrixListener listener) {
        matrixListeners.add(listener);
    }

    @Override
    public boolean isScaled() {
        // The small margin above 1 keeps float drift in the supp scale from counting as zoomed.
        return (getScale(mSuppMatrix) > 1.01);
    }

    @Override
    protected float maxZoom() {
        return 8.0f;
    }

    @Override
    public void setImageBitmapResetBase(Bitmap bitmap, final boolean resetSupp, int rotation) {
        // Refreshes the base matrix from the current page and view size before the superclass
        // receives the new bitmap.
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
        super.setImageBitmapResetBase(bitmap, resetSupp, rotation);
    }
}
