/*
 * Runs the audio bubble tool. A down on the held element's bounds selects it, and single-finger
 * moves then drag it. A lift with nothing selected asks the select callback for an element at that
 * point and asks the page control to create a bubble from the current text settings. updateBubble
 * creates or reworks the held element from tag data, an image path and a target size, then lays
 * out its text around the image centre. The isSelected flag, set by drawSelectedSvgElement or by a
 * hit on down, decides whether moves translate and whether a lift creates a bubble.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import com.am.svg.SvgAudioBubbleElement;
import com.am.svg.SvgElement;
import com.am.svg.SvgImageElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;

public class AudioBubbleDrawer extends DrawerBase<SvgAudioBubbleElement> {
    /**
     * Last down position, recorded on every down and passed to updateImagePath by updateBubble.
     */
    private PointF downPoint = new PointF();
    /**
     * Previous drag position; each move translates by the difference from it. Its x of -1 means no
     * drag has started, and only a hit on down sets it.
     */
    private PointF dragPoint = new PointF(-1, -1);
    private PointF tapPoint = new PointF();
    /**
     * Whether the held element is being dragged; drawSelectedSvgElement sets it, and each down
     * sets it again from the hit test.
     */
    private boolean isSelected = false;
    @Override
    public void drawSelectedSvgElement(SvgElement svgElement) {
        // The base version builds the path, reports any previously held element as finished, then
        // stores the new one.
        super.drawSelectedSvgElement(svgElement);
        //when new audioBubble element selected, set to selected
        isSelected = true;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Reset on every event; in this class only drawRequired marks an event as handled.
        mTouchResult.mIsHandled = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded whether or not the down hits, so updateBubble always uses the latest
                // press position.
                mapPoint(downPoint, event);
                //only when touch old selected element, will set selected;
                if (mSvgElement != null &&
                        mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    // Asks the element to cache its large resources while it is redrawn during the
                    // drag.
                    mSvgElement.setCacheLargeResourceForRedraw(true);
                    isSelected = true;
                    mTouchResult.mIsShowSelectContextMenu = true;
                    drawRequired();

                    // Starting the drag at the down point makes the first move translate by the
                    // finger's offset from here.
                    mapPoint(dragPoint, event);
                } else {
                    //not hitTest successfully, need mark isSelected false
                    isSelected = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The single-pointer check keeps multi-finger gestures from dragging the element.
                if (isSelected &&
                        event.getPointerCount() == 1) {
                    // translate the element.
                    if (dragPoint.x != -1) {
                        // Example: dragPoint (100, 200) and a move to (110, 195) translate by (10,
                        // -5); dragPoint then becomes (110, 195), so each step applies only the
                        // new delta.
                        mSvgElement.translate(event.getX() - dragPoint.x, event.getY() - dragPoint.y);
                        mapPoint(dragPoint, event);

                        // The context menu stays hidden while the element is being dragged.
                        mTouchResult.mIsShowSelectContextMenu = false;
                        drawRequired();
                    }

                }
                break;

            case MotionEvent.ACTION_UP:

                // Lifting outside the held element's bounds reports that element as finished.
                if (mSvgElement != null && !mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mDrawCallback.onDrawFinished();
                }

                // With nothing selected, a lift inside the drawable area asks the select callback
                // for an element under the finger.
                if (isPointValid(event) && !isSelected) {
                    tapPoint.x = event.getX();
                    tapPoint.y = event.getY();

                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                }
                // no element was hit: ask to create a new audio bubble
                if (mSvgElement == null ||
                        (!mSvgElement.getBounds().contains(event.getX(), event.getY()))
                                && !isSelected) {
                    BubbleTagData tagData = new BubbleTagData(true);
                    // With no text settings supplied, defaults are used: black font, no outline,
                    // size 50.
                    if (mTextTagData == null) {
                        mTextTagData = new TextTagData();
                        mTextTagData.mFontColor = Color.BLACK;
                        mTextTagData.mOutlineColor = null;
                        mTextTagData.mFontSize = 50;
                    }
                    if (mTextTagData != null) {
                        tagData.mFontName = mTextTagData.mFontName;
                        // Alignment is always centred; the other text attributes are copied from
                        // the current text settings.
                        tagData.mAlign = "center";
                        tagData.mIsFontBold = mTextTagData.mIsFontBold;
                        tagData.mIsFontItalic = mTextTagData.mIsFontItalic;
                        tagData.mOutlineColor = mTextTagData.mOutlineColor;
                        tagData.mStrokeWidth = mTextTagData.mStrokeWidth;
                        tagData.mFontColor = mTextTagData.mFontColor;
                        tagData.mFontSize = mTextTagData.mFontSize;

                    }
                    // The page control creates the bubble from the prepared tag data.
                    mPageControl.createAudioBubble(tagData);
                }
                // The menu is asked for whenever an element is still held after a lift, including
                // after a drag hid it.
                if (mSvgElement != null) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;
        }
        return mTouchResult;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            // Only the selected form of the element is drawn.
            mSvgElement.drawSelected(canvas);
        }
    }

    @Override
    public boolean isSupportGestureDetect() {
        // Scale and rotate gestures apply only while an element is held.
        return mSvgElement != null;
    }

    @Override
    public boolean scaleTo(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        // The scale factor is set as an absolute value; the focus point and delta are ignored.
        mSvgElement.setScale(scaleFactor);
        return true;
    }

    @Override
    public boolean rotate(int rotation) {
        // The incoming rotation is subtracted: a current rotation of 30 and an input of 10 give
        // 20.
        mSvgElement.setRotation(mSvgElement.getRotation() - rotation);
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Creates a bubble element if none is held, otherwise updates the held one. Sets the image
     * first, then the text by mode, then the audio path.
     */
    public void updateBubble(BubbleTagData tagData, String bitmapPath, int destWidth, int destHeight) {
        Log.d("AudioBubbleDrawer", "updateBubble() called with: tagData = [" + tagData + "], bitmapPath = [" + bitmapPath + "], destWidth = [" + destWidth + "], destHeight = [" + destHeight + "]");

        if (mSvgElement == null) {
            // A new element gets a fresh id and the default stroke, fill and weight, with its
            // centre at the origin before the image is placed.
            mSvgElement = new SvgAudioBubbleElement();
            //when create new BubbleElement must generate new ID;
            tagData.genNewID();
            mSvgElement.setId(tagData.mId);
            initSvgElement(mSvgElement);
            mSvgElement.setCenterPt(new PointF(0f, 0f));
        } else {
            BubbleTagData orgTagData = mSvgElement.getBubbleTagData();
            //when index or isflip is changed, new ID will be required
            if (orgTagData.mResIndex != tagData.mResIndex
                    || orgTagData.mIsFlip != tagData.mIsFlip) {
                tagData.genNewID();
                // The old copy is erased by its current unique id before setId replaces the id.
                mSelectCallback.eraseElementById(mSvgElement.getUniqueId());
                mSvgElement.setId(tagData.mId);
            }
        }

        // The image is set first, so the image child has its final position and size when the text
        // centre is computed.
        mSvgElement.updateImagePath(bitmapPath, downPoint, destWidth, destHeight);
        SvgImageElement imageElement = (SvgImageElement) mSvgElement.findElementByClass(SvgImageElement.class);
        // Example: an image at (10, 20) sized 100 by 60 gives a centre of (60, 50).
        PointF centerPt = new PointF(
                imageElement.getX() + imageElement.getWidth() / 2, imageElement.getY() + imageElement.getHeight() / 2);

        //bubble text is laid out around the image center
        if (tagData.mIsBubble) {
            // Bubble text width is the target width minus 40, a 20-unit margin on each side; for
            // example 300 gives 260.
            mSvgElement.updateTextString(tagData, centerPt, destWidth - (int) (20f * 2), destHeight);
        }
        // Plain text, neither bubble nor voice, gets zero width and height.
        if (!tagData.mIsBubble && !tagData.mIsVoice) {
            mSvgElement.updateTextString(tagData, centerPt, 0, 0);
        }
        // The audio path is applied in every mode, including voice-only.
        mSvgElement.updateAudioPath(tagData.mVoicePath);
    }
}
