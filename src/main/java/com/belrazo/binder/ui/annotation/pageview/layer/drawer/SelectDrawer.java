/*
 * Selects existing annotations by tap or by dragging a rectangle, then moves or resizes them and
 * records each edit for undo. onTouchEvent sends events to handleInitialTouch while
 * mIsFirstTimeSelected is set, and to handleEditTouch once something is selected. A touch-down in
 * edit mode that misses the selection clears it, sets the flag again and replays the same event as
 * the start of a new selection. A single selected element lives in mSvgElement and has resize
 * handles, while a group lives in selectedElements with a shared bounding box. Clones taken when a
 * drag starts are paired with clones taken when it ends to build the undo entries.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;

import java.util.ArrayList;
import java.util.List;

public class SelectDrawer extends SimpleShapeDrawerBase<SvgElement> {

    /**
     * A value of -1 means no drag anchor; single-element translation is skipped while lastX holds
     * it.
     */
    private float lastX = -1;
    private float lastY;
    private float currX;
    private float currY;
    /**
     * Set by a touch-down on a resize handle and cleared on touch-up; while set, moves call
     * moveHandle instead of translate.
     */
    private boolean isDraggingHandle = false;

    /**
     * selectedElements holds the current group selection. originalElements holds clones of the
     * group taken when a drag starts, and these are the before-state for undo.
     */
    private List<SvgElement> selectedElements = new ArrayList<>();
    private List<SvgElement> originalElements = new ArrayList<>();

    /**
     * selectionRect is the rubber-band rectangle: left and top are set at touch-down, and right
     * and bottom follow the finger, so it can be inverted until it is sorted. selectionBounds is
     * the union of the group's bounds, and it is null when there is no group.
     */
    private RectF selectionRect = new RectF();
    private RectF selectionBounds;

    /**
     * One translucent blue paint (alpha 64 of 255) is used for both the rubber band and the group
     * box.
     */
    private Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectDrawer() {
        selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectionPaint.setStrokeWidth(5.0f);
        selectionPaint.setColor(Color.BLUE);
        selectionPaint.setAlpha(64);
    }

    /**
     * Set once the drag passes the size threshold so that draw shows the rubber band; cleared on
     * touch-up.
     */
    private boolean isRectSelecting = false;

    private void handleInitialTouch(MotionEvent event) {

        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsShowSelectContextMenu = false;

        // Every event clones the current element again, so a later undo always has a before-state.
        mOldSvgElement = null;
        if (mSvgElement != null) {
            mOldSvgElement = mSvgElement.cloneElement();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The rectangle is collapsed to the touch point; moves then stretch it from here.
                selectionRect.left = event.getX();
                selectionRect.top = event.getY();
                selectionRect.right = event.getX();
                selectionRect.bottom = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                selectionRect.right = event.getX();
                selectionRect.bottom = event.getY();
                if (isDragLargeEnough()) {
                    isRectSelecting = true;
                    drawRequired();
                }
                break;
            case MotionEvent.ACTION_UP:
                isRectSelecting = false;
                // A drag no larger than 20 on both axes counts as a tap. The element at that point
                // is selected through the callback, and mSvgElement is read again afterwards.
                if (!isDragLargeEnough()) {
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                    if (mSvgElement != null) {
                        mTouchResult.mIsHandled = true;
                    }
                    mTouchResult.mIsShowSelectContextMenu = true;
                    if (mSvgElement != null) {
                        // A tap selection drops any group state and leaves initial mode, so the
                        // next touch goes to handleEditTouch.
                        selectedElements.clear();
                        originalElements.clear();
                        selectionRect = new RectF();
                        selectionBounds = null;
                        mTouchResult.mIsHandled = true;
                        mSvgElement.setCacheLargeResourceForRedraw(true);
                        mIsFirstTimeSelected = false;
                        drawRequired();
                    }
                } else {
                    // Sorting puts left before right and top before bottom before the rectangle
                    // goes to the callback, so a drag in any direction works. For example, a drag
                    // from (200,150) to (80,90) becomes left 80, top 90, right 200, bottom 150.
                    this.selectionRect.sort();
                    mSelectCallback.selectElementByRect(this.selectionRect);
                    // The group is read from selectedElements after the callback. If it is empty,
                    // the drawer stays in initial mode.
                    if (selectedElements != null && selectedElements.size() > 0) {
                        mOldSvgElement = null;
                        mSvgElement = null;
                        recomputeSelectionBounds();
                        mTouchResult.mIsShowSelectContextMenu = true;
                        for (SvgElement e : selectedElements) {
                            e.setCacheLargeResourceForRedraw(true);
                        }
                        mIsFirstTimeSelected = false;
                        drawRequired();
                    }
                }
                break;
            default:
                break;
        }
    }


    // Handle the touch event when in the selection edit mode
    private void handleEditTouch(MotionEvent event) {
        // Both flags start false. Each branch that claims the touch sets mIsHandled, and that flag
        // decides below whether a touch-down falls back to a new selection.
        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsHandled = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mSvgElement != null) {
                    // Handles are tested before the element's path, so a touch on a handle resizes
                    // even where the handle overlaps the shape.
                    if (mSvgElement.testPointInHandles(new PointF(event.getX(), event.getY()))) {
                        isDraggingHandle = true;
                        mTouchResult.mIsHandled = true;
                        // snapshot the originals whether it turns out to be a resize or a move
                        snapshotOriginals();
                    } else if (mSvgElement.testPointInPath(event.getX(), event.getY())) {
                        lastX = event.getX();
                        lastY = event.getY();
                        // snapshot the originals whether it turns out to be a resize or a move
                        snapshotOriginals();
                        mTouchResult.mIsHandled = true;
                    }
                } else if (selectedElements != null && selectedElements.size() > 0) {
                    // Determine if it's a drag
                    if (selectionBounds.contains(event.getX(), event.getY())) {
                        mTouchResult.mIsHandled = true;
                        lastX = event.getX();
                        lastY = event.getY();
                        snapshotOriginals();
                    }
                }

                // A touch-down that hits nothing ends the current edit through onDrawFinished,
                // clears all selection state and replays the same event as the start of a new
                // selection.
                if (!mTouchResult.mIsHandled) {
                    lastX = -1;
                    if (mSvgElement != null) {
                        mDrawCallback.onDrawFinished();

                    } else if (selectedElements != null && selectedElements.size() > 0) {
                        mDrawCallback.onDrawFinished();
                    }

                    mSvgElement = null;
                    mOldSvgElement = null;
                    selectedElements.clear();
                    originalElements.clear();
                    selectionRect = new RectF();
                    selectionBounds = null;

                    mIsFirstTimeSelected = true;
                    handleInitialTouch(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // MOVE and UP share one path, so the lift position is applied before undo is
                // recorded.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                if (mSvgElement != null) {
                    // A handle drag uses the absolute touch position, so it does not need lastX.
                    if (isDraggingHandle && isPointValid(event)) {
                        mSvgElement.moveHandle(event.getX(), event.getY());
                        drawRequired();
                    } else if (isPointValid(event) && lastX != -1) {
                        currX = event.getX();
                        currY = event.getY();
                        mSvgElement.translate(currX - lastX, currY - lastY);
                        lastX = currX;
                        lastY = currY;
                        drawRequired();
                    }

                    // Each lift during a single-element edit ends the handle drag and pushes an
                    // undo entry.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mTouchResult.mIsShowSelectContextMenu = true;
                        isDraggingHandle = false;
                        mTouchResult.mIsHandled = true;
                        recordUndo();
                    }
                } else if (selectedElements != null && selectedElements.size() > 0) {
                    // We are dragging the selection, not a single element
                    if (isPointValid(event)) {
                        currX = event.getX();
                        currY = event.getY();
                        // Every element gets the same delta since the previous event, so the group
                        // keeps its layout.
                        for (SvgElement e : selectedElements) {
                            e.translate(currX - lastX, currY - lastY);
                        }
                        lastX = currX;
                        lastY = currY;
                        drawRequired();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mTouchResult.mIsShowSelectContextMenu = true;
                        mTouchResult.mIsHandled = true;
                        recordUndo();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Nothing is recorded while UndoRedoManager reports an undo or redo in progress, so replaying
     * a change doesn't push a new entry. Both states are cloned again so that later edits to the
     * live elements don't change the stored entry.
     */
    private void recordUndo() {
        if (UndoRedoManager.getInstance().mIsUndoRedoAction)
            return;

        if (mSvgElement != null) {
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(mUndoable,
                    2, mOldSvgElement.cloneElement(), mSvgElement.cloneElement()));
        } else if (selectedElements != null && selectedElements.size() > 0) {
            // For a group, the before list comes from the clones taken when the drag started, and
            // the after list comes from fresh clones of the moved elements.
            List<SvgElement> oldSvgElements = new ArrayList<>(originalElements.size());
            for (SvgElement e : originalElements) {
                oldSvgElements.add(e.cloneElement());
            }
            List<SvgElement> newSvgElements = new ArrayList<>(selectedElements.size());
            for (SvgElement e : selectedElements) {
                newSvgElements.add(e.cloneElement());
            }
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(mUndoable,
                    2, oldSvgElements, newSvgElements));
        }
    }

    /**
     * Stores the before-state of whichever selection exists; it is called at every drag start.
     */
    private void snapshotOriginals() {
        if (mSvgElement != null)
            mOldSvgElement = mSvgElement.cloneElement();

        if (selectedElements != null && selectedElements.size() > 0) {
            originalElements.clear();
            for (SvgElement e : selectedElements) {
                originalElements.add(e.cloneElement());
            }
        }
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {

        // The flag is turned off by a successful selection and turned on again when an edit-mode
        // touch-down misses.
        if (mIsFirstTimeSelected) {
            handleInitialTouch(event);
        } else {
            handleEditTouch(event);
        }
        return mTouchResult;
    }


    @Override
    public void draw(Canvas canvas) {

        // The rubber band is drawn only while a drag past the threshold is in progress.
        if (isRectSelecting && isDragLargeEnough())
            canvas.drawRect(selectionRect, selectionPaint);

        if (mSvgElement != null) {
            mSvgElement.drawSelected(canvas);
        }
        if (selectedElements != null && selectedElements.size() > 0) {

            // The bounds are recomputed on every frame so the group box follows the moved
            // elements.
            recomputeSelectionBounds();

            for (SvgElement e : selectedElements) {
                e.drawSelected(canvas);
            }
            canvas.drawRect(selectionBounds, selectionPaint);
        }


    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return true;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        if (mSvgElement != null) {
        }
        return true;
    }

    @Override
    public boolean scaleTo(float scaleFactor, float focusX, float focusY, float delta) {
        // Scaling is reported as handled whenever something is selected, but nothing is resized
        // here.
        return mSvgElement != null || (selectedElements != null && selectedElements.size() > 0);
    }

    public List<SvgElement> getSvgElements() {
        return selectedElements;
    }

    public void setSvgElements(List<SvgElement> svgElements) {
        // Replaces the list reference, so the list passed in is the one that is later cleared and
        // iterated.
        this.selectedElements = svgElements;
    }

    /**
     * Gets the boundary rectangle for the selected elements
     * @return The draw rect
     */
    public RectF getDrawRectF() {
        return selectionBounds;
    }

    private boolean isDragLargeEnough() {
        // The threshold is 20 touch units on either axis. abs is needed because width or height is
        // negative before sorting; for example, a drag from (100,100) to (90,130) gives width -10
        // and height 30, which counts as a drag.
        return (Math.abs(selectionRect.width()) > 20 || Math.abs(selectionRect.height()) > 20);
    }

    @Override
    public void reset() {
        // Also clears the group, its snapshots and the rubber band.
        super.reset();
        selectionBounds = null;
        selectedElements.clear();
        originalElements.clear();
        selectionRect = new RectF();
    }

    private void recomputeSelectionBounds() {
        // Starts from the first element's bounds and unions each of the others into them. With no
        // group, selectionBounds keeps its previous value.
        if (selectedElements != null && selectedElements.size() > 0) {
            boolean isFirst = true;
            for (SvgElement e : selectedElements) {
                if (isFirst) {
                    selectionBounds = e.getBounds();
                    isFirst = false;
                    continue;
                }
                selectionBounds.union(e.getBounds());
            }
        }
    }


}
