/*
 * Places and drags a single raster image annotation, leaving the element type and how a new image
 * is obtained to subclasses. A touch-up with no element, or outside an unselected one, calls
 * addNewImage; the signature subclass answers by calling addImage with a file path. addImage reads
 * the image size from the file header, fits it into a quarter of the drawable area and centres it
 * on the last tap point, or on the area's centre if there was none. A touch-down inside the
 * element selects it and stores the point, and later single-finger moves translate the element
 * from that point. Pinch scaling and rotation act on the current element.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SvgElement;
import com.am.svg.SvgImageElement;

import org.apache.commons.io.FilenameUtils;

public abstract class ImageDrawerBase<T extends SvgImageElement> extends DrawerBase<T> {

    /**
     * Starts at (-1,-1) so moves do nothing until a touch-down inside the element stores a real
     * position; the move case checks x against this value.
     */
    private PointF lastPoint = new PointF(-1, -1);
    /**
     * Position of the last tap that found nothing selected; addImage reads exactly (0,0) as no tap
     * yet.
     */
    private PointF tapPoint = new PointF();
    /**
     * True while the current element is the drag target; it also stops touch-up from selecting
     * another element or adding a new image.
     */
    private boolean selected = false;

    @Override
    public void drawSelectedSvgElement(SvgElement svgElement) {
        super.drawSelectedSvgElement(svgElement);
        selected = true;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch-down inside the element's bounds starts a drag: the element is selected,
                // large-resource caching is turned on for the redraws that follow, and the start
                // point is stored.
                if (mSvgElement != null && mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mSvgElement.setCacheLargeResourceForRedraw(true);
                    selected = true;
                    mTouchResult.mIsShowSelectContextMenu = true;
                    drawRequired();
                    mapPoint(lastPoint, event);
                } else {
                    selected = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting outside the element ends this drawing session through the draw callback.
                if (mSvgElement != null && !mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mDrawCallback.onDrawFinished();
                }

                // A tap with nothing selected first tries to select an existing element at that
                // point, and keeps the position for placing a new image.
                if (isPointValid(event) && !selected) {
                    tapPoint.x = event.getX();
                    tapPoint.y = event.getY();
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                }

                // A new image is added when there is no element yet, or when the lift is outside
                // an element that isn't selected.
                if (mSvgElement == null ||
                        (!mSvgElement.getBounds().contains(event.getX(), event.getY()) && !selected)) {
                    addNewImage();
                }

                if (mSvgElement != null) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag needs a selected element, exactly one pointer and a stored start point.
                // Each move applies the delta since the previous event, then moves lastPoint so
                // the deltas don't add up.
                if (selected && event.getPointerCount() == 1 && lastPoint.x != -1) {
                    mSvgElement.translate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    mapPoint(lastPoint, event);
                    mTouchResult.mIsShowSelectContextMenu = false;
                    drawRequired();
                }
            default:
                break;
        }
        return mTouchResult;
    }

    protected abstract void addNewImage();

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement == null)
            return;

        mSvgElement.drawSelected(canvas);
    }

    @Override
    public boolean isSupportGestureDetect() {
        return mSvgElement != null;
    }

    protected abstract T newSvgElementInstance();

    public void addImage(String path) {
        // Only the header is decoded, so outWidth and outHeight are filled in without loading any
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        float maxW = mDrawableRectF.width();
        // Keeps the aspect ratio and fits within a quarter of the drawable height and a quarter of
        // its width. For example, a 400x300 area and an 800x600 image give min(300/4/600,
        // 400/4/800) = 0.125, so the image is drawn at 100x75.
        float ratio = Math.min(mDrawableRectF.height() / 4.0f / imageHeight, maxW / 4.0f / imageWidth);
        float drawWidth = imageWidth * ratio;
        float drawHeight = imageHeight * ratio;

        mSvgElement = newSvgElementInstance();
        initSvgElement(mSvgElement);
        // A tap point of exactly (0,0) counts as unset, so the image goes to the middle of the
        // drawable rect.
        if (tapPoint.x == 0 && tapPoint.y == 0) {
            tapPoint.x = (mDrawableRectF.left + mDrawableRectF.right) / 2;
            tapPoint.y = (mDrawableRectF.top + mDrawableRectF.bottom) / 2;
        }
        // x and y are the top-left corner, moved back by half the drawn size so the image is
        // centred on tapPoint.
        mSvgElement.setX(tapPoint.x - drawWidth / 2);
        mSvgElement.setY(tapPoint.y - drawHeight / 2);

        mSvgElement.setWidth(drawWidth);
        mSvgElement.setHeight(drawHeight);

        mSvgElement.setLocalLink(path);
        // The href keeps only the file name; the local link keeps the full path.
        mSvgElement.setHref(FilenameUtils.getName(path));
        mSvgElement.setCacheLargeResourceForRedraw(true);
        selected = true;
        mTouchResult.mIsShowSelectContextMenu = true;
    }

    @Override
    public boolean scaleTo(float scaleFactor, float focusX, float focusY, float delta) {
        // Only the step delta is used, and it scales about the element's own centre, not the
        // gesture focus.
        mSvgElement.scaleWithFixedCenter(delta);
        return true;
    }

    @Override
    public boolean rotate(int degrees) {
        mSvgElement.rotate(degrees);
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
