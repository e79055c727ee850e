package com.belrazo.binder.ui.annotation.pageview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a (possibly rotated) bitmap through a base matrix, which fits it in the
 * view, followed by a supplementary matrix holding the user's zoom and pan.
 */
public abstract class ImageViewTouchBase extends ImageView {

    protected Matrix mBaseMatrix = new Matrix();
    protected Matrix mSuppMatrix = new Matrix();
    protected final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];

    protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null, 0);

    /**
     * -1 until the first layout.
     */
    protected int mThisWidth = -1;
    protected int mThisHeight = -1;
    protected float mMaxScale;

    private Runnable mOnLayoutRunnable;

    public ImageViewTouchBase(Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The image matrix only takes effect with the MATRIX scale type.
        setScaleType(ImageView.ScaleType.MATRIX);
        // maxZoom runs from the constructor, so an override must not rely on subclass fields.
        mMaxScale = maxZoom();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mThisWidth = right - left;
        mThisHeight = bottom - top;
        Runnable r = mOnLayoutRunnable;
        if (r != null) {
            // Cleared before running so the pending call runs once; if the view still has no
            // width, the call queues itself again.
            mOnLayoutRunnable = null;
            r.run();
        }
        // The fit is redone on every layout so a size change keeps the image fitted; the zoom and
        // pan are kept.
        if (mBitmapDisplayed.getBitmap() != null) {
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Shows the bitmap rotated by rotation degrees; resetSupp drops the zoom and pan. Before the
     * first layout the call waits for it, since the fit needs the view's size.
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp, final int rotation) {
        if (getWidth() <= 0) {
            // Only the latest call made before layout is kept.
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp, rotation);
                }
            };
            return;
        }
        super.setImageBitmap(bitmap);
        mBitmapDisplayed.setBitmap(bitmap);
        mBitmapDisplayed.setRotation(rotation);
        if (bitmap != null) {
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
        } else {
            mBaseMatrix.reset();
        }
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        mMaxScale = maxZoom();
    }

    private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        // Fits the whole rotated image, capped at mMaxScale. Example: a 100x100 bitmap in a
        // 1000x1000 view would scale by 10, is capped at 4, and shows 400x400 offset by 300 on
        // each axis.
        float scale = Math.min(Math.min(viewWidth / w, mMaxScale), Math.min(viewHeight / h, mMaxScale));
        // Rotation comes first, so the scale and centring use the rotated size.
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    /**
     * The base matrix followed by the user's zoom and pan.
     */
    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        // Applied after the base, so the zoom and pan work in view pixels.
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    protected float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    protected float getScale() {
        // Only the user's zoom relative to the fit, where 1 means fitted, not the total scale.
        return getScale(mSuppMatrix);
    }

    protected float maxZoom() {
        return 4.0f;
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > mMaxScale) {
            scale = mMaxScale;
        }
        // Relative step to the target. Example: at 2 with target 3, post-scaling by 1.5 gives 3.
        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    protected void panBy(float dx, float dy) {
        // No centring here, so edges can leave the view until center runs.
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Keeps the image centred on an axis where it is smaller than the view, and its edges at the
     * view's edges where it is larger.
     */
    protected void center() {
        if (mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        // The unrotated size goes through the base matrix, which includes the rotation, so rect is
        // the bounds as displayed.
        RectF rect = new RectF(0, 0, mBitmapDisplayed.getBitmap().getWidth(), mBitmapDisplayed.getBitmap().getHeight());
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mSuppMatrix);
        m.mapRect(rect);
        float deltaX = 0, deltaY = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (rect.height() < viewHeight) {
            // Centred on this axis. Example: an 800 px tall image in a 1000 px view with top at 50
            // moves by (1000 - 800) / 2 - 50 = 50.
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.width() < viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        if (deltaX != 0 || deltaY != 0) {
            mSuppMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * A bitmap with a rotation in degrees; its width and height are those after rotating.
     */
    public static class RotateBitmap {
        private Bitmap mBitmap;
        private int mRotation;

        public RotateBitmap(Bitmap bitmap, int rotation) {
            mBitmap = bitmap;
            // The remainder keeps the sign, so -90 stays -90 and still counts as a quarter turn.
            mRotation = rotation % 360;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public void setRotation(int rotation) {
            mRotation = rotation % 360;
        }

        public boolean isOrientationChanged() {
            // Only whole quarter turns swap width and height: 45 gives 0 quarter turns and keeps
            // the original size.
            return (mRotation / 90) % 2 != 0;
        }

        public int getWidth() {
            // Needs a bitmap; the callers shown check for null first.
            return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
        }

        public int getHeight() {
            return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
        }

        /**
         * Rotates about the bitmap's centre and moves the result back to the origin.
         */
        public Matrix getRotateMatrix() {
            Matrix matrix = new Matrix();
            if (mBitmap != null && mRotation != 0) {
                // Example: 400x300 at 90 degrees is moved to centre on the origin, rotated, then
                // shifted by half the rotated size (150, 200), so it spans 0..300 by 0..400.
                matrix.preTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
                matrix.postRotate(mRotation);
                matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
            }
            return matrix;
        }
    }
}
