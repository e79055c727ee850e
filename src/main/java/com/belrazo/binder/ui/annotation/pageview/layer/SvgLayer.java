/*
 * Draws a page's SVG annotations on an Android View and keeps them in step with a data model and
 * an undo history. Source elements live in an SvgImage in page coordinates. onDraw clones each
 * drawable element into display coordinates, using the scale and translation read from the display
 * matrix, and caches each clone by unique id in a map and in an ordered list that hit tests and
 * selection read. Add, remove and hide calls change the SvgImage, report to the ModelCallback and
 * push UndoableActions unless the UndoRedoManager flag marks an undo or redo in progress; undo and
 * redo call back into those same methods. The callbacks and page control must be set, and a
 * display matrix delivered, before drawing, tapping or editing.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgAudioBubbleElement;
import com.am.svg.SvgAudioElement;
import com.am.svg.SvgElement;
import com.am.svg.SvgGroupElement;
import com.am.svg.SvgImage;
import com.am.svg.SvgImageElement;
import com.am.svg.SvgPathElement;
import com.am.svg.SvgSignatureElement;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FilenameUtils;
import org.xmlpull.v1.XmlPullParserException;

public class SvgLayer extends View implements ILayer.MatrixListener, ISvgLayer, Undoable {
    private static final String TAG = "SvgLayer";

    /**
     * Source elements in page coordinates; the list returned by getElements is edited in place by
     * the add, remove and replace methods.
     */
    private SvgImage mSvgImage = new SvgImage();
    /**
     * Display-space clones in the order they were first drawn; hit tests scan it. As a
     * copy-on-write list, a loop over it is not disturbed by onDraw adding or removing clones.
     */
    private List<SvgElement> mDisplayElements = new CopyOnWriteArrayList<>();
    /**
     * The same clones keyed by unique id, so onDraw can reuse a clone instead of cloning again
     * each frame.
     */
    private Map<String, SvgElement> mDisplayElementMap = new HashMap<>();

    /**
     * Tag generated for a locally created element, mapped to its local id, so the model's later
     * addSvg call with that tag can find and replace the local copy.
     */
    private Map<String, String> mTagToIdMap = new HashMap<>();

    private float mPageHeight;
    private float mPageWidth;

    /**
     * Scale and translation taken from the display matrix. Only the x scale is read and used for
     * both axes.
     */
    private float mDisplayScale;
    private float mInvertScale;
    private float mTranslateX;
    private float mTranslateY;

    /**
     * Translation from the inverted display matrix, used with mInvertScale to map display
     * coordinates back to page coordinates.
     */
    private float mInvertTranslateX;
    private float mInvertTranslateY;

    private SelectCallback mSelectCallback;
    private IPageControl mPageControl;
    /**
     * At most one player exists; each audio tap releases the previous one.
     */
    private MediaPlayer mediaPlayer;

    private Matrix mDisplayMatrix;

    private ModelCallback mModelCallback;

    public SvgLayer(Context context) {
        super(context);
    }

    public SvgLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean scaleTo(float scale, float scaleXPivot, float scaleYPivot, float minZoom) {
        // Always returns false; this layer does no zooming itself and takes its transform from
        // onDisplayMatrixChanged.
        return false;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        // Walks display clones from the first drawn; the first hit that is an Image or AudioBubble
        // goes to the select callback. Other shapes at the point are skipped, so a path drawn over
        // an image does not stop the image from being chosen.
        for (SvgElement svgElement : mDisplayElements) {
            if (svgElement.testPointInPath(x, y)) {
                if (svgElement.getShapeDrawStyle() == ShapeDrawStyle.Image || svgElement.getShapeDrawStyle() == ShapeDrawStyle.AudioBubble) {
                    mSelectCallback.doubleTapSelect(svgElement);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean rotate(int angle) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        // The lookup returns a clone of the topmost bubble under the point, in display
        // coordinates, or null.
        SvgAudioBubbleElement svgAudioBubbleElement = (SvgAudioBubbleElement) selectElementByXY(x, y, ShapeDrawStyle.AudioBubble);
        if (svgAudioBubbleElement != null) {
            // Captured as final for the listeners below; these display-space bounds place the play
            // indicator.
            final RectF bounds = svgAudioBubbleElement.getBounds();
            SvgAudioElement svgAudioElement =
                    (SvgAudioElement) svgAudioBubbleElement.findElementByClass(SvgAudioElement.class);
            // Audio plays only when the bubble holds an audio child whose local file already
            // exists; otherwise the text branch runs.
            if (svgAudioElement != null && svgAudioElement.getLocalLink() != null && new File(svgAudioElement
                    .getLocalLink()).exists()) {
                // A new player is created on every tap. The previous one is released first, and the
                // current one is stopped and released on detach.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mPageControl.showBubblePlayIndicator(false, bounds);
                    }
                });
                try {
                    mediaPlayer.setDataSource(svgAudioElement.getLocalLink());
                } catch (IOException e) {
                    Log.e(TAG, "onSingleTapConfirmed: Error when play audio", e);
                }
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts only once async preparation finishes, and the indicator
                        // is shown at the same moment.
                        mp.start();
                        mPageControl.showBubblePlayIndicator(true, bounds);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        Log.e(TAG, "onError() called with: mediaPlayer = [" + mediaPlayer + "], i = [" + i + "], " +
                                "i1 = [" + i1 + "]");
                        mPageControl.showBubblePlayIndicator(false, bounds);
                        // Returning false lets MediaPlayer also call the completion listener,
                        // which hides the indicator again.
                        return false;
                    }
                });
                // Returns true at once while preparation continues in the background.
                mediaPlayer.prepareAsync();
                return true;
            } else {
                SVGTextareaElement svgTextareaElement = (SVGTextareaElement) svgAudioBubbleElement.findElementByClass
                        (SVGTextareaElement.class);
                if (svgTextareaElement != null) {
                    BubbleTagData tagData = svgAudioBubbleElement.getBubbleTagData();
                    // Text is shown only when the tag data marks the element as neither a bubble
                    // nor a voice note.
                    if (!tagData.mIsBubble && !tagData.mIsVoice) {
                        mPageControl.showBubbleText(svgTextareaElement.getContents(), bounds.centerX(), bounds
                                        .centerY(),
                                svgTextareaElement.getFillColor(),
                                svgTextareaElement.getWeight(),
                                svgTextareaElement.getStrokeColor(),
                                svgTextareaElement.getStrokeWidth(),
                                tagData.getTypeface());
                    }
                }
            }
        }
        // Any tap that does not start audio is reported as not consumed, including one that shows
        // bubble text.
        return false;
    }

    @Override
    public void onScaleBegin() {
        // During a pinch, large resources stay cached so the many redraws reuse them; onScaleEnd
        // turns this off.
        mSvgImage.setCacheLargeResourceForRedraw(true);
    }

    @Override
    public void onScaleEnd() {
        mSvgImage.setCacheLargeResourceForRedraw(false);
    }

    @Override
    public void setPageSize(float width, float height) {
        mPageWidth = width;
        mPageHeight = height;
    }

    private float[] getMatrixValues(Matrix matrix) {
        // Matrix.getValues fills nine values in row order: index 0 is the x scale, 2 the x
        // translation and 5 the y translation.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each source element either gets a display clone drawn this frame or, if it cannot draw,
        // loses its cached clone.
        for (SvgElement element : mSvgImage.getElements()) {
            if (element.canDraw()) {
                // First time an id is drawn: clone, transform and draw it, then cache it. The new
                // clone is appended, so it is last in mDisplayElements and topmost for
                // selectElementByXY.
                if (!mDisplayElementMap.containsKey(element.getUniqueId())) {
                    SvgElement displayElement = element.cloneElement();
                    displayElement.scale(mDisplayScale);
                    displayElement.translate(mTranslateX, mTranslateY);
                    displayElement.draw(canvas);
                    mDisplayElementMap.put(element.getUniqueId(), displayElement);
                    mDisplayElements.add(displayElement);
                } else {
                    SvgElement displayElement = mDisplayElementMap.get(element.getUniqueId());
                    // A cached clone is refreshed from the source element before the current scale
                    // and translation are applied again.
                    displayElement.copyWithElement(element);
                    displayElement.scale(mDisplayScale);
                    displayElement.translate(mTranslateX, mTranslateY);
                    displayElement.draw(canvas);
                }
            } else {
                // Elements that cannot draw leave both caches, so taps and selection no longer
                // find them; they are cloned afresh when they can draw again.
                SvgElement hiddenElement = mDisplayElementMap.remove(element.getUniqueId());
                if (hiddenElement != null) {
                    mDisplayElements.remove(hiddenElement);
                }
            }
        }
    }

    @Override
    public void addSvg(SvgElement svgElement) {
        Log.d(TAG, "addSvg() called with: svgElement = [" + svgElement + "]");
        // Membership is decided by SvgElement.equals. A match replaces the stored element, unhides
        // it and reports an update; hideSvg here can push its own show action.
        int index = mSvgImage.getElements().indexOf(svgElement);
        if (index != -1) {
            mSvgImage.getElements().set(index, svgElement);
            hideSvg(svgElement.getUniqueId(), false);
            if (svgElement.hasResource()) {
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> srcPaths = new ArrayList<>();
                svgElement.getResources(names, srcPaths);
                mModelCallback.updateElement(svgElement.getUniqueId(), svgElement.tagGenerate(), names,
                        srcPaths);
            } else {
                mModelCallback.updateElement(svgElement.getUniqueId(), svgElement.tagGenerate(), null, null);
            }
            invalidate();
        } else {
            // A new element is appended, its tag remembered for the model's echo, an add action
            // pushed and creation reported.
            mSvgImage.addElement(svgElement);
            String svgTag = svgElement.tagGenerate();
            mTagToIdMap.put(svgTag, svgElement.getUniqueId());
            if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
                // Two clones are stored, so later edits to the live element do not change the
                // history snapshot.
                UndoableAction undoableAction = new UndoableAction(this, 0,
                        svgElement.cloneElement(),
                        svgElement.cloneElement());
                UndoRedoManager.getInstance().pushUndo(undoableAction);
            }
            if (svgElement.hasResource()) {
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> srcPaths = new ArrayList<>();
                svgElement.getResources(names, srcPaths);
                mModelCallback.createElement(svgElement.getUniqueId(), svgTag, svgElement.getElementType(), names,
                        srcPaths);
            } else {
                mModelCallback.createElement(svgElement.getUniqueId(), svgTag, svgElement.getElementType(), null, null);
            }
            invalidate();
        }
    }

    @Override
    public void addSvg(List<SvgElement> svgElements) {
        Log.d(TAG, "addSvg() called with: svgElements = [" + svgElements + "]");
        List<String> elementToShow = new ArrayList<>();
        List<SvgElement> elementToUpdate = new ArrayList<>();
        // Only elements already in the image are handled; others in the list are ignored.
        for (SvgElement svgElement : svgElements) {
            int index = mSvgImage.getElements().indexOf(svgElement);
            if (index != -1) {
                mSvgImage.getElements().set(index, svgElement);
                elementToShow.add(svgElement.getUniqueId());
                elementToUpdate.add(svgElement);
            }
        }
        for (SvgElement svgElement : elementToUpdate) {
            if (svgElement.hasResource()) {
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> srcPaths = new ArrayList<>();
                svgElement.getResources(names, srcPaths);
                mModelCallback.updateElement(svgElement.getUniqueId(), svgElement.tagGenerate(), names,
                        srcPaths);
            } else {
                mModelCallback.updateElement(svgElement.getUniqueId(), svgElement.tagGenerate(), null, null);
            }
        }
        // A single hideSvg call, so the whole batch becomes one show action in the history.
        hideSvg(elementToShow, false);
    }

    @Override
    public void addSvg(String uniqueId, int elementType, String svgTag) {
        Log.d(TAG, "addSvg() called with: uniqueId = [" + uniqueId + "], elementType = [" + elementType + "], svgTag " +
                "= [" + svgTag + "]");
        // A matching tag means this element was created locally under a temporary id. The local
        // copy is dropped quietly by idMap, history entries are remapped to the model id, and the
        // parsed copy below takes its place.
        if (mTagToIdMap.containsKey(svgTag)) {
            String tmpId = mTagToIdMap.get(svgTag);
            Log.d(TAG, "Detect svg uniqueId changed from " + tmpId + " to " + uniqueId);
            idMap(tmpId, uniqueId);
            UndoRedoManager.getInstance().idMap(tmpId, uniqueId);
            mTagToIdMap.remove(svgTag);
        }
        SvgImage svgImage = null;
        try {
            svgImage = SvgParser.parse(svgTag);
            // This path pushes no undo action and makes no model call; it only builds elements
            // from the model's tag.
            for (SvgElement element : svgImage.getElements()) {
                if (element instanceof SvgGroupElement) {
                    if (!TextUtils.isEmpty(element.getId())) {
                        // Groups whose id begins with one of these prefixes are turned into audio
                        // bubble elements.
                        if (element.getId().startsWith("audioBubble") || element.getId().startsWith("audioTag") || element.getId()
                                .startsWith("textTag")) {
                            element = ((SvgGroupElement) element).toAudioBubble();
                        }
                    }
                }
                if (element.getShapeDrawStyle() == ShapeDrawStyle.Image) {
                    String signatureFilePath = mPageControl.getSignaturePath();
                    if (signatureFilePath != null) {
                        String signatureFileName = FilenameUtils.getName(signatureFilePath);
                        // An image whose href equals the file name of the page's signature file
                        // becomes a signature element.
                        if (((SvgImageElement) element).getHref().equals(signatureFileName)) {
                            element = ((SvgImageElement) element).toSignature();
                        }
                    }
                }
                // element type 10 is an arrow path
                if (elementType == Constants.BinderPageElementType.PAGE_ELEMENT_TYPE_ARROW) {
                    // The model must send a path for this type; any other element throws
                    // ClassCastException, which the catches below do not handle.
                    element = ((SvgPathElement) element).toArrow();
                }
                // Every element parsed from one tag gets the same unique id.
                element.setUniqueId(uniqueId);
                mSvgImage.addElement(element);
                element.setModelCallback(mModelCallback);
                // Each finished resource load triggers a redraw so the loaded content appears.
                element.loadResources(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        onElementLoaded(response);
                    }

                    public void onElementLoaded(Void response) {
                        invalidate();
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "addSvg", e);
        } catch (IOException e) {
            Log.e(TAG, "addSvg", e);
        }
    }

    @Override
    public void removeSvg(String id) {
        Log.d(TAG, "removeSvg() called with: id = [" + id + "]");
        // The user-facing removal: tells the model and records undo.
        removeSvg(id, false);
    }

    private SvgElement findElementById(List<SvgElement> svgElements, String id) {
        // Null or empty id, or no match, gives null; otherwise the first element with that unique
        // id.
        if (!TextUtils.isEmpty(id)) {
            for (SvgElement svgElement : svgElements) {
                if (id.equals(svgElement.getUniqueId())) {
                    return svgElement;
                }
            }
        }
        return null;
    }

    @Override
    public void removeSvg(String id, boolean isFromModel) {
        Log.d(TAG, "removeSvg() called with: id = [" + id + "], isFromModel = [" + isFromModel + "]");
        if (mSvgImage != null) {
            SvgElement toDelete = findElementById(mSvgImage.getElements(), id);
            if (toDelete != null) {
                mSvgImage.getElements().remove(toDelete);
                // With isFromModel true the model is not told and no undo is recorded, since the
                // change came from the model.
                if (!isFromModel) {
                    mModelCallback.deleteElement(id);
                }
                if (!UndoRedoManager.getInstance().mIsUndoRedoAction && !isFromModel) {
                    UndoableAction undoableAction = new UndoableAction(this, 1,
                            toDelete,
                            toDelete);
                    UndoRedoManager.getInstance().pushUndo(undoableAction);
                }
            }
        }

        // Display caches are cleared whether or not a source element was found, so a stale clone
        // cannot stay selectable.
        SvgElement toDelete = findElementById(mDisplayElements, id);
        if (toDelete != null) {
            mDisplayElements.remove(toDelete);
        }
        mDisplayElementMap.remove(id);
        invalidate();
    }

    @Override
    public void removeSvg(List<String> ids) {
        // Elements are collected before removal so the single undo action can restore them all.
        List<SvgElement> elementsToDelete = new ArrayList<>(ids.size());
        for (SvgElement element : mSvgImage.getElements()) {
            if (ids.contains(element.getUniqueId())) {
                elementsToDelete.add(element);
            }
        }
        // The flag stops each removeSvg call from pushing its own action; each id is still
        // reported to the model as deleted. One action then covers the batch, even if no id
        // matched.
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;
        for (String id : ids) {
            removeSvg(id);
        }
        UndoRedoManager.getInstance().mIsUndoRedoAction = false;
        UndoableAction undoableAction = new UndoableAction(this, 1,
                elementsToDelete, elementsToDelete);
        UndoRedoManager.getInstance().pushUndo(undoableAction);
    }

    @Override
    public void hideSvg(String id, boolean hidden) {
        Log.d(TAG, "hideSvg() called with: id = [" + id + "], hidden = [" + hidden + "]");
        // Only the first element with this id is changed; a missing id just triggers a redraw.
        for (SvgElement element : mSvgImage.getElements()) {
            if (element.getUniqueId().equals(id)) {
                element.setHidden(hidden);
                if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
                    // Hiding is recorded as type 3 and showing as type 4, which undo and redo
                    // reverse.
                    int undoType = hidden ? 3 : 4;
                    UndoableAction undoableAction = new UndoableAction(this, undoType, element, element);
                    UndoRedoManager.getInstance().pushUndo(undoableAction);
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public void hideSvg(List<String> ids, boolean hidden) {
        Log.d(TAG, "hideSvg() called with: ids = [" + ids + "], hidden = [" + hidden + "]");
        // Ids with no matching element are left out of the recorded action.
        List<SvgElement> svgElements = new ArrayList<>(ids.size());
        for (SvgElement element : mSvgImage.getElements()) {
            if (ids.contains(element.getUniqueId())) {
                svgElements.add(element);
                element.setHidden(hidden);
            }
        }
        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            int undoType = hidden ? 3 : 4;
            UndoableAction undoableAction = new UndoableAction(this, undoType, svgElements, svgElements);
            UndoRedoManager.getInstance().pushUndo(undoableAction);
        }
        invalidate();
    }

    @Override
    public void hideSvgElements(List<SvgElement> svgElements, boolean hidden) {
        // Acts on the given instances directly, with no id lookup; the list undo and redo paths
        // use this.
        for (SvgElement element : svgElements) {
            element.setHidden(hidden);
        }
        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            int undoType = hidden ? 3 : 4;
            UndoableAction undoableAction = new UndoableAction(this, undoType, svgElements, svgElements);
            UndoRedoManager.getInstance().pushUndo(undoableAction);
        }
        invalidate();
    }

    @Override
    public SvgElement selectElementByXY(float x, float y, ShapeDrawStyle shapeDrawStyle) {
        // Scans from the end so the last-drawn, topmost element wins. Select and Eraser match any
        // style; other styles must equal the element's style. A clone is returned so callers
        // cannot change the cached display copy.
        for (int i = mDisplayElements.size() - 1; i >= 0; i--) {
            SvgElement svgElement = mDisplayElements.get(i);
            if (svgElement.testPointInPath(x, y) && (shapeDrawStyle == ShapeDrawStyle.Select || shapeDrawStyle ==
                    ShapeDrawStyle.Eraser || shapeDrawStyle == svgElement.getShapeDrawStyle())) {
                return svgElement.cloneElement();
            }
        }
        return null;
    }

    @Override
    public List<SvgElement> selectElementsByRect(RectF rectF, ShapeDrawStyle shapeDrawStyle) {
        List<SvgElement> svgElements = null;
        // Only Select collects elements; any other style returns null, not an empty list.
        if (shapeDrawStyle == ShapeDrawStyle.Select) {
            svgElements = new ArrayList<>();
            for (SvgElement svgElement : mDisplayElements) {
                // RectF.intersect is true for any overlap, so partly covered elements are selected
                // too.
                if (svgElement.getBounds().intersect(rectF)) {
                    svgElements.add(svgElement.cloneElement());
                }
            }
        }
        return svgElements;
    }

    @Override
    public void unapplyMatrix(SvgElement svgElement) {
        Log.d(TAG, "unapplyMatrix() called with: svgElement = [" + svgElement + "]");
        // Maps a display-space element back to page space. For a display matrix with scale 2 and
        // translation (10, 20), the inverse gives scale 0.5 and translation (-5, -10).
        svgElement.scale(mInvertScale);
        svgElement.translate(mInvertTranslateX, mInvertTranslateY);
    }

    @Override
    public void setSelectCallback(SelectCallback selectCallback) {
        mSelectCallback = selectCallback;
    }

    @Override
    public void bringToFront(String id) {
        SvgElement toFront = null;
        for (SvgElement element : mSvgImage.getElements()) {
            if (element.getUniqueId().equals(id)) {
                toFront = element;
                break;
            }
        }
        // Removing then re-adding the same instance puts it last in the source list, and removeSvg
        // clears its clone so the next draw appends a fresh one on top. The model sees a delete
        // and a create, and two undo actions are pushed.
        if (toFront != null) {
            removeSvg(id);
            addSvg(toFront);
        }
        // The context menu is hidden even when no element had this id.
        mPageControl.hideSelectContextMenu();
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        // The page control must be set before taps, signature-based parsing or bringToFront, which
        // call into it.
        mPageControl = pageControl;
    }

    @Override
    public void setModelCallback(ModelCallback callback) {
        mModelCallback = callback;
    }

    @Override
    public void idMap(final String oldId, final String newId) {
        // Drops the element under the old id without telling the model or recording undo; the copy
        // parsed from the model's tag supplies the new id.
        removeSvg(oldId, true);
    }

    @Override
    public void onSignatureSaved(String localLink) {
        for (SvgElement svgElement : mSvgImage.getElements()) {
            if (svgElement.getShapeDrawStyle() == ShapeDrawStyle.Signature) {
                SvgSignatureElement signatureElement = (SvgSignatureElement) svgElement;
                // Signatures are matched by file name alone, so every signature whose href equals
                // the saved file's name gets the new local link, and caching is turned off.
                if (FilenameUtils.getName(localLink).equals(signatureElement.getHref())) {
                    signatureElement.setCacheLargeResourceForRedraw(false);
                    signatureElement.setLocalLink(localLink);
                }
            }
        }
        invalidate();
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        Log.d(TAG, "onDisplayMatrixChanged() called with: displayMatrix = [" + matrix + "]");
        mDisplayMatrix = matrix;

        float values[] = getMatrixValues(mDisplayMatrix);
        // A pure scale-and-translate matrix such as scale 2 with translation (10, 20) gives
        // mDisplayScale 2, mTranslateX 10 and mTranslateY 20.
        mDisplayScale = values[0];
        mTranslateX = values[2];
        mTranslateY = values[5];

        Matrix invertMatrix = new Matrix();
        if (mDisplayMatrix != null) {
            mDisplayMatrix.invert(invertMatrix);
            float[] invertMatrixValues = getMatrixValues(invertMatrix);
            mInvertScale = invertMatrixValues[0];
            mInvertTranslateX = invertMatrixValues[2];
            mInvertTranslateY = invertMatrixValues[5];
        }
        invalidate();
    }

    private void replaceElement(SvgElement svgElement) {
        // Used for update actions: the stored snapshot replaces the equal element in place. The
        // model is not told, and nothing happens if no element is equal.
        int index = mSvgImage.getElements().indexOf(svgElement);
        if (index != -1) {
            mSvgImage.getElements().set(index, svgElement);
            invalidate();
        }
    }

    // action types: 0 add, 1 remove, 2 update, 3 hide, 4 show
    @Override
    public void undo(int actionType, SvgElement oldSvgElement) {
        // Each case runs the opposite operation through the public methods, so undoing an add
        // reports a delete to the model and undoing a remove re-adds a clone and reports a
        // creation.
        switch (actionType) {
            case 0:
                removeSvg(oldSvgElement.getUniqueId());
                break;
            case 1:
                addSvg(oldSvgElement.cloneElement());
                break;
            case 2:
                replaceElement(oldSvgElement);
                break;
            case 3:
                hideSvg(oldSvgElement.getUniqueId(),false);
                break;
            case 4:
                hideSvg(oldSvgElement.getUniqueId(),true);
                break;
        }
    }

    @Override
    public void undo(int actionType, List<SvgElement> oldSvgElementList) {
        // Batch add and update actions cannot be undone; they are only logged. Removal re-adds
        // clones one by one, and hide or show acts on the recorded instances.
        switch (actionType) {
            case 0:
            case 2:
                Log.w(TAG, "Can't support list operation for ADD / UPDATE");
                break;
            case 1:
                for (SvgElement element : oldSvgElementList) {
                    addSvg(element.cloneElement());
                }
                break;
            case 3:
                hideSvgElements(oldSvgElementList, false);
                break;
            case 4:
                hideSvgElements(oldSvgElementList, true);
        }
    }

    @Override
    public void redo(int actionType, SvgElement newSvgElement) {
        // Repeats the original operation; adds re-add a clone so the stored snapshot stays
        // untouched.
        switch (actionType) {
            case 0:
                addSvg(newSvgElement.cloneElement());
                break;
            case 1:
                removeSvg(newSvgElement.getUniqueId());
                break;
            case 2:
                replaceElement(newSvgElement);
                break;
            case 3:
                hideSvg(newSvgElement.getUniqueId(),true);
                break;
            case 4:
                hideSvg(newSvgElement.getUniqueId(),false);
                break;
        }
    }

    @Override
    public void redo(int actionType, List<SvgElement> newSvgElementList) {
        // Batch redo of add or update is only logged. Removal removes by id one by one, so each id
        // is reported to the model again.
        switch (actionType) {
            case 0:
            case 2:
                Log.w(TAG, "Can't support list operation for ADD / UPDATE");
                break;
            case 1:
                for (SvgElement element : newSvgElementList) {
                    removeSvg(element.getUniqueId());
                }
                break;
            case 3:
                hideSvgElements(newSvgElementList, true);
                break;
            case 4:
                hideSvgElements(newSvgElementList, false);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is stopped only while playing, but always released and cleared, so the next
        // tap after reattaching builds a new one.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
