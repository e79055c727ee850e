/*
 * Turns touches and gestures on a page into annotation shapes by passing them to one active
 * IDrawer, which is picked by the shape draw style and is null when the tool is None. Stroke,
 * fill, font, callbacks, page control and the on-screen page rect are cached here, and newDrawer
 * copies them into each new drawer. Setters update both the cache and the current drawer. After a
 * drawer reports a change, the layer invalidates the affected region and shows or hides the
 * selection context menu through the page control. Undo and redo of type 2 select a fresh clone of
 * the stored element or elements.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.AudioBubbleDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.DrawerFactory;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.IDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.ImageDrawerBase;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SelectDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.TouchResult;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draw Layer is an overlap on pageView which used to draw signature, text and image.
 */
public class DrawLayer extends View implements IDrawLayer, ILayer.MatrixListener, Undoable {

    private static final String TAG = "DrawLayer";

    /**
     * The active tool. While it is null, the gesture and touch methods return false and the
     * setters only update the cache.
     */
    private IDrawer drawer;
    private IPageControl pageControl;
    /**
     * Holds the last style that was not None: setting None clears the drawer but leaves this
     * value, so getShapeDrawTool still returns the earlier style.
     */
    private ShapeDrawStyle drawStyle;
    /**
     * Cached drawer attributes copied into every drawer built by newDrawer. Stroke defaults to
     * blue and width 3; fillColor stays null until it is set.
     */
    private Integer strokeColor = Color.BLUE;
    private float strokeWidth = 3f;
    private Integer fillColor;
    private float fontSize;
    /**
     * The page rect in screen coordinates. onDisplayMatrixChanged rewrites it in place, and this
     * same instance is handed to drawers.
     */
    private RectF drawableRect = new RectF();
    /**
     * The page size in page units. It stays zero until setPageSize is called, so a matrix change
     * before then maps an empty rect.
     */
    private float pageWidth;
    private float pageHeight;
    private DrawCallback drawCallback;
    private SelectCallback selectCallback;
    private MovableCallback movableCallback;
    /**
     * In this class the buffer is only emptied, by clear().
     */
    private StringBuilder textBuffer = new StringBuilder();
    private TextTagData textTagData;

    public DrawLayer(Context context) {
        super(context);
    }

    public DrawLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean scaleTo(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        // A gesture reaches the drawer only if the drawer accepts gesture detection. The returned
        // flag tells the caller whether an object changed.
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean isObjectChanged = drawer.scaleTo(scaleFactor, focusX, focusY, deltaFactor);
            if (isObjectChanged) {
                // invalid the change region.
                invalidate(drawer.getCurrentSvgElement().getBoundsForRedraw());
            }
            return isObjectChanged;
        }
        return false;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean isObjectChanged = drawer.scrollBy(distanceX, distanceY);
            // For a SelectDrawer no region is invalidated here, even when the drawer reports a
            // change.
            if (isObjectChanged && !(drawer instanceof SelectDrawer)) {
                // invalid the change region.
                invalidate(drawer.getCurrentSvgElement().getBoundsForRedraw());
            }
            return isObjectChanged;
        }
        return false;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean isObjectChanged = drawer.doubleTap(x, y);
            if (isObjectChanged) {
                // invalid the change region.
                invalidate(drawer.getCurrentSvgElement().getBoundsForRedraw());
            }
            return isObjectChanged;
        }
        return false;
    }

    @Override
    public boolean rotate(int rotation) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean isObjectChanged = drawer.rotate(rotation);
            if (isObjectChanged) {
                // invalid the change region.
                invalidate(drawer.getCurrentSvgElement().getBoundsForRedraw());
            }
            return isObjectChanged;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        // While this layer is visible it claims the tap, so the layers below never get it. When it
        // is hidden or gone, the tap passes through.
        return getVisibility() == View.VISIBLE; // block the event if this layer is visible
    }

    @Override
    public void onScaleBegin() {
        if (drawer != null && drawer.isSupportGestureDetect()
                && drawer.getCurrentSvgElement() != null) {
            // The menu is hidden for the length of a pinch, and onScaleEnd shows it again at the
            // element's new bounds.
            pageControl.hideSelectContextMenu();
        }
    }

    @Override
    public void onScaleEnd() {
        if (drawer != null && drawer.isSupportGestureDetect()
                && drawer.getCurrentSvgElement() != null) {
            updateSelectContextMenu();
        }
    }

    @Override
    public void setPageSize(float w, float h) {
        pageWidth = w;
        pageHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawer != null) {
            drawer.draw(canvas);
        }
    }

    @Override
    public void setDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
        if (drawer != null) {
            drawer.setDrawCallback(drawCallback);
        }
    }

    @Override
    public void setSelectCallback(SelectCallback callback) {
        this.selectCallback = callback;
        if (drawer != null) {
            drawer.setSelectCallback(selectCallback);
        }
    }

    @Override
    public void setMovableCallback(MovableCallback callback) {
        this.movableCallback = callback;
        if (drawer != null) {
            drawer.setMovableCallback(movableCallback);
        }
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        Log.d(TAG, "setShapeDrawTool() called with: "
                + "shapeDrawStyle = [" + shapeDrawStyle + "]");
        setShapeDrawTool(shapeDrawStyle, false);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle, boolean isDoubleTapTriggered) {
        Log.d(TAG, "setShapeDrawTool() called with: "
                + "shapeDrawStyle = [" + shapeDrawStyle + "], "
                + "isDoubleTapTriggered = [" + isDoubleTapTriggered + "]");
        // Choosing None drops the drawer and returns early, so no stroke button or image picker is
        // shown.
        if (shapeDrawStyle == ShapeDrawStyle.None) {
            this.drawer = null;
            return;
        }
        this.drawStyle = shapeDrawStyle;
        // The new drawer replaces the old one, and anything held only by the old drawer is lost.
        this.drawer = newDrawer(drawStyle);
        // Set stroke attributes for the newly drawer
        if (drawer.isSupportStokeSetting() && null != pageControl) {
            pageControl.showStrokeSettingButton(strokeColor, strokeWidth);
        }
        // For the Image tool the image picker opens straight away, except when a double tap caused
        // the switch.
        if (!isDoubleTapTriggered && drawStyle == ShapeDrawStyle.Image) {
            pageControl.pickImage();
        }
    }

    @Override
    public ShapeDrawStyle getShapeDrawTool() {
        return drawStyle;
    }

    @Override
    public void setStrokeColor(Integer strokeColor) {
        // The value is cached as well as forwarded, so drawers created later start with it.
        this.strokeColor = strokeColor;
        if (drawer != null) {
            drawer.setStrokeColor(strokeColor);
        }
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (drawer != null) {
            drawer.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
        if (drawer != null) {
            drawer.setFillColor(fillColor);
        }
    }

    @Override
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (drawer != null) {
            drawer.setFontSize(fontSize);
        }
    }

    @Override
    public void editSelectedElement(SvgElement element) {
        Log.d(TAG, "editSelectedElement() called with: "
                + "svgElement = [" + element + "]");
        // The layer is made visible first, then the element is loaded into the drawer and its
        // redraw bounds are invalidated.
        setVisibility(View.VISIBLE);
        drawer.drawSelectedSvgElement(element);
        if (pageControl != null) {
            updateSelectContextMenu();
        }
        invalidate(element.getBoundsForRedraw());
    }

    @Override
    public void editSelectedElement(List<SvgElement> list) {
        // Multiple selection works only with a SelectDrawer. With any other drawer the list is
        // ignored and a warning is logged.
        if (drawer instanceof SelectDrawer) {
            setVisibility(View.VISIBLE);
            ((SelectDrawer) drawer).setSvgElements(list);
            invalidate();
        } else {
            Log.w(TAG, "The multiple selection can only apply to Select tool");
        }
    }

    @Override
    public void clear() {
        if (drawer != null) {
            drawer.clear();
            // Clearing also empties the pending text buffer. Nothing happens when there is no
            // drawer.
            textBuffer.setLength(0);
            invalidate();
        }
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
        if (drawer != null) {
            drawer.setPageControl(this.pageControl);
        }
    }

    @Override
    public void resetDrawer() {
        if (drawer != null) {
            drawer.reset();
        }
        // The view is invalidated even when there is no drawer, so stale content is repainted.
        invalidate();
    }

    @Override
    public void addImage(String imagePickPath) {
        Log.d(TAG, "addImage() called with: "
                + "path = [" + imagePickPath + "]");
        ((ImageDrawerBase) drawer).addImage(imagePickPath);
        //invalidate the change region.
        invalidate();
        // After the image is added, the context menu is placed around the current element.
        updateSelectContextMenu();
    }

    @Override
    public SvgElement getCurrentSvgElement() {
        return drawer != null ? drawer.getCurrentSvgElement() : null;
    }

    @Override
    public List<SvgElement> getCurrentSvgElements() {
        return drawer instanceof SelectDrawer ? ((SelectDrawer) drawer).getSvgElements() : null;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return drawer != null ? drawer.isSupportGestureDetect() : false;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        if (drawer != null) {
            // The TouchResult reports whether a redraw is needed, whether to show the menu, an
            // optional dirty rect, and whether the event was consumed.
            TouchResult result = drawer.onTouchEvent(event);
            if (result.mIsDrawRequired) {
                // The menu is handled only when something is selected, meaning a current element
                // or a non-empty SelectDrawer list, and a page control is set. Even then it is
                // handled only if the drawer is selectable.
                if ((drawer.getCurrentSvgElement() != null || (drawer instanceof SelectDrawer
                        && ((SelectDrawer) drawer).getSvgElements() != null
                        && ((SelectDrawer) drawer).getSvgElements().size() > 0))
                        && null != pageControl) {
                    if (drawer.isSelectable()) {
                        if (result.mIsShowSelectContextMenu) {
                            updateSelectContextMenu();
                        } else {
                            pageControl.hideSelectContextMenu();
                        }
                    }
                }
                // If a dirty rect is given, only that area is repainted; otherwise the whole view
                // is.
                if (result.mDirtyRect != null) {
                    invalidate(result.mDirtyRect);
                } else {
                    invalidate();
                }
            }
            // The handled flag is returned even when no redraw was requested.
            return result.mIsHandled;
        }
        return false;
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {
        // Decodes the bubble's icon resource and writes it as a PNG to the cache dir under a
        // time-stamped name, for example audio_bubble_1700000000000.png. The drawer then gets that
        // file path along with the bitmap size.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), bubbleTagData.mResId);

        String filename = getContext().getCacheDir() + "/audio_bubble_"
                + System.currentTimeMillis() + ".png";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            // PNG is lossless, so the quality value 100 is ignored by compress.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "Error when save picture.", e);
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, and an error from close is swallowed.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }

        ((AudioBubbleDrawer) drawer).updateBubble(
                bubbleTagData, filename, bmp.getWidth(), bmp.getHeight());

        // The bitmap is recycled only after updateBubble has read its width and height.
        bmp.recycle();

        //invalidate the change region.
        invalidate();
    }

    @Override
    public void setTextTagData(TextTagData tagData) {
        this.textTagData = tagData;
        // The tag data goes to the current drawer. With the Text tool and a current element, it is
        // also applied to that textarea straight away.
        if (this.drawer != null) {
            this.drawer.setTextTagData(this.textTagData);
        }
        // assign text tag data directly if we have selection
        if (drawer != null && drawer.getCurrentSvgElement() != null
                && drawStyle == ShapeDrawStyle.Text) {
            ((SVGTextareaElement) drawer.getCurrentSvgElement()).applyTextTagData(textTagData);
        }

    }

    /**
     * Maps the page rect through the display matrix to get its screen rect. For example, a 600x800
     * page with scale 2 and translation (10,20) gives (10,20,1210,1620). The result is passed on
     * to the current drawer.
     */
    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        // the rect of the draw area shown in the screen
        matrix.mapRect(this.drawableRect, new RectF(0, 0, this.pageWidth, this.pageHeight));
        if (drawer != null) {
            drawer.setDrawableRectF(drawableRect);
        }
    }

    /**
     * Used by single-element undo and redo. The drawer is reset before the element is loaded, so
     * no earlier selection is left, and the menu is hidden and then shown again at the new bounds.
     */
    private void drawSelectedElement(SvgElement svgElement) {
        if (drawer == null) {
            return;
        }
        pageControl.hideSelectContextMenu();
        drawer.reset();
        drawer.drawSelectedSvgElement(svgElement);
        invalidate();
        updateSelectContextMenu();
    }

    /**
     * A new drawer of the given style, with all cached attributes and callbacks copied to it so
     * it matches the layer's current settings.
     */
    private IDrawer newDrawer(ShapeDrawStyle style) {
        IDrawer newDrawer = DrawerFactory.getDrawer(style);
        newDrawer.setDrawCallback(drawCallback);
        newDrawer.setSelectCallback(selectCallback);
        newDrawer.setMovableCallback(movableCallback);
        newDrawer.setStrokeColor(strokeColor);
        newDrawer.setStrokeWidth(strokeWidth);
        newDrawer.setFillColor(fillColor);
        newDrawer.setPageControl(pageControl);
        newDrawer.setFontSize(fontSize);
        // Gives the new drawer this layer as its Undoable target.
        newDrawer.setUndoable(this);
        if (drawableRect != null) {
            newDrawer.setDrawableRectF(drawableRect);
        }
        return newDrawer;
    }

    /**
     * Used by list undo and redo. It hides the menu, makes sure a SelectDrawer is active, resets
     * it, loads the list, repaints, and then shows the menu around the group rect.
     */
    private void setSelectedElements(List<SvgElement> list) {
        pageControl.hideSelectContextMenu();
        // Switches to a Select drawer if needed; this drawer gets the undoable and the cached
        // callbacks and attributes.
        if (!(drawer instanceof SelectDrawer)) {
            drawer = newDrawer(ShapeDrawStyle.Select);
        }
        drawer.reset();
        ((SelectDrawer) drawer).setSvgElements(list);
        invalidate();
        updateSelectContextMenu();
    }

    /**
     * Clones each element with cloneElement into a list presized to the input. The clones are what
     * get selected, so the stored elements are not the ones being edited.
     */
    private List<SvgElement> cloneElements(final List<SvgElement> elements) {
        List<SvgElement> clonedElements = new ArrayList<>(elements.size());
        for (SvgElement svgElement : elements) {
            clonedElements.add(svgElement.cloneElement());
        }
        return clonedElements;
    }

    @Override
    public void undo(int undoActionType, SvgElement oldSvgElement) {
        // Types 0 and 1 are logged and ignored, and type 2 selects a clone of the old element. Any
        // other value does nothing.
        switch(undoActionType) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;

            case 2:
                // NOTES: we need to clone a new svg element; otherwise, the undo and redo
                // will return the same element
                drawSelectedElement(oldSvgElement.cloneElement());
                break;
        }
    }

    @Override
    public void undo(int undoActionType, List<SvgElement> oldSvgElementList) {
        switch(undoActionType) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;

            case 2:
                // NOTES: we need to clone a new svg element; otherwise, the undo and redo
                // will return the same element
                setSelectedElements(cloneElements(oldSvgElementList));
                break;
        }
    }

    /**
     * Mirrors undo, but selects a clone of the new element.
     */
    @Override
    public void redo(int redoActionType, SvgElement newSvgElement) {
        switch(redoActionType) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;

            case 2:
                // NOTES: we need to clone a new svg element; otherwise, the undo and redo
                // will return the same element
                drawSelectedElement(newSvgElement.cloneElement());
                break;
        }
    }

    /**
     * Mirrors the list undo, but selects clones of the new elements.
     */
    @Override
    public void redo(int redoActionType, List<SvgElement> newSvgElementList) {
        switch(redoActionType) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;

            case 2:
                // NOTES: we need to clone a new svg element; otherwise, the undo and redo
                // will return the same element
                setSelectedElements(cloneElements(newSvgElementList));
                break;
        }
    }

    /**
     * With a current element, the menu is shown at that element's bounds and style with the flag
     * false. Otherwise, with a SelectDrawer, it is shown at the group rect with the Select style
     * and the flag true. Without a page control nothing is shown.
     */
    private void updateSelectContextMenu() {
        if (null != pageControl) {
            if (drawer.getCurrentSvgElement() != null) {
                pageControl.showSelectContextMenu(drawer.getCurrentSvgElement().getBounds(),
                        drawer.getCurrentSvgElement().getShapeDrawStyle(), false);
            } else if (drawer instanceof SelectDrawer) {
                pageControl.showSelectContextMenu(((SelectDrawer) drawer).getDrawRectF(), ShapeDrawStyle.Select,
                        true);
            }
        }
    }
}
