package com.belrazo.binder.ui.annotation.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgAudioBubbleElement;
import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.ILayer;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.widget.MovableEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The annotatable page: a background image layer, the layer of saved shapes (page elements) and the
 * layer where the current tool draws, stacked back to front. A finished drawing is mapped back to
 * page coordinates and handed to the shape layer, which saves it through the model callback.
 */
public class AnnotationView extends PageViewBase implements DrawCallback, SelectCallback, MovableCallback,
        ILayer.MatrixListener {

    private BackgroundLayer mBackgroundLayer;
    private SvgLayer mSvgLayer;
    private DrawLayer mDrawLayer;
    private MovableEditText mEditText;
    private SVGTextareaElement mEditingText;
    private IPageControl mPageControl;
    private ShapeDrawStyle mShapeDrawStyle = ShapeDrawStyle.None;
    private Matrix mDisplayMatrix = new Matrix();
    private boolean mPrimary;

    public AnnotationView(Context context) {
        super(context);
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        Context context = getContext();
        mBackgroundLayer = new BackgroundLayer(context);
        mSvgLayer = new SvgLayer(context);
        mDrawLayer = new DrawLayer(context);
        addView(mBackgroundLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSvgLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mDrawLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDrawLayer.setVisibility(View.GONE);

        mBackgroundLayer.addMatrixListener(mSvgLayer);
        mBackgroundLayer.addMatrixListener(mDrawLayer);
        mBackgroundLayer.addMatrixListener(this);

        mDrawLayer.setDrawCallback(this);
        mDrawLayer.setSelectCallback(this);
        mDrawLayer.setMovableCallback(this);
        mSvgLayer.setSelectCallback(this);

        // gestures go to the front layer first
        mLayers.add(mDrawLayer);
        mLayers.add(mSvgLayer);
        mLayers.add(mBackgroundLayer);
    }

    public void setModelCallback(ModelCallback callback) {
        mSvgLayer.setModelCallback(callback);
    }

    public void setPageControl(IPageControl pageControl) {
        mPageControl = pageControl;
        mSvgLayer.setPageControl(pageControl);
        mDrawLayer.setPageControl(pageControl);
        if (mPrimary) {
            UndoRedoManager.getInstance().mPageControl = pageControl;
        }
    }

    public void setPrimary(boolean primary) {
        mPrimary = primary;
        if (primary && mPageControl != null) {
            UndoRedoManager.getInstance().mPageControl = mPageControl;
        }
    }

    public void setPageSize(float width, float height) {
        for (ILayer layer : mLayers) {
            layer.setPageSize(width, height);
        }
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        if (mEditMode && mDrawLayer.getVisibility() == View.VISIBLE) {
            boolean handled = mDrawLayer.handleTouchEvent(event);
            if (handled && !mDrawLayer.isSupportGestureDetect()) {
                return true;
            }
        }
        super.handleTouchEvent(event);
        detectGeneralGesture(event);
        return true;
    }

    public boolean isScaled() {
        return mBackgroundLayer.isScaled();
    }

    public void showBackground(String path) {
        showBackground(path, 0);
    }

    public void showBackground(String path, int rotation) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        mBackgroundLayer.setImageBitmapResetBase(bitmap, true, rotation);
    }

    public void showBackground(Bitmap bitmap) {
        showBackground(bitmap, true);
    }

    public void showBackground(Bitmap bitmap, boolean resetSupp) {
        mBackgroundLayer.setImageBitmapResetBase(bitmap, resetSupp, 0);
    }

    /**
     * The size to render a PDF page at so that it stays sharp at the current zoom.
     */
    public int[] getBitmapSizeForPDFRender() {
        float zoom = Math.max(1.0f, mBackgroundLayer.mScale);
        return new int[]{(int) (getWidth() * zoom), (int) (getHeight() * zoom)};
    }

    public void addSvg(String id, int type, String svgTag) {
        mSvgLayer.addSvg(id, type, svgTag);
    }

    public void deleteSvg(String id) {
        mSvgLayer.removeSvg(id, true);
    }

    public void idMap(String oldId, String newId) {
        mSvgLayer.idMap(oldId, newId);
    }

    public void startAnnotationWithShapeDrawTool(ShapeDrawStyle style) {
        // the page annotated takes the undo and redo buttons, also the first page opened, which
        // the pager selects before its fragment is made
        setPrimary(true);
        mEditMode = true;
        mDrawLayer.setVisibility(View.VISIBLE);
        setShapeDrawTool(style);
    }

    public void stopAnnotation() {
        doneEditText();
        onDrawFinished();
        mDrawLayer.setShapeDrawTool(ShapeDrawStyle.None);
        mDrawLayer.setVisibility(View.GONE);
        mShapeDrawStyle = ShapeDrawStyle.None;
        mEditMode = false;
        if (mPageControl != null) {
            mPageControl.hideSelectContextMenu();
        }
    }

    public void setShapeDrawTool(ShapeDrawStyle style) {
        doneEditText();
        onDrawFinished();
        mShapeDrawStyle = style;
        mDrawLayer.setShapeDrawTool(style);
    }

    public void setStrokeWidth(float size) {
        mDrawLayer.setStrokeWidth(size);
    }

    public void setColor(int color) {
        mDrawLayer.setStrokeColor(color);
    }

    public void setTextTagData(TextTagData data) {
        mDrawLayer.setTextTagData(data);
        if (mEditText != null) {
            mEditText.refresh();
        }
    }

    public void addImage(String path) {
        mDrawLayer.addImage(path);
    }

    public void onSignatureSaved() {
        if (mPageControl == null) {
            return;
        }
        String path = mPageControl.getSignaturePath();
        if (path != null) {
            if (mShapeDrawStyle == ShapeDrawStyle.Signature) {
                mDrawLayer.addImage(path);
            }
            mSvgLayer.onSignatureSaved(path);
        }
    }

    public void onAudioBubbleSaved(BubbleTagData data) {
        mDrawLayer.onAudioBubbleSaved(data);
    }

    public void bringSelectedElementToFront() {
        SvgElement element = mDrawLayer.getCurrentSvgElement();
        if (element == null) {
            return;
        }
        String id = element.getUniqueId();
        onDrawFinished();
        mDrawLayer.resetDrawer();
        mSvgLayer.bringToFront(id);
    }

    public void editSelectedElement() {
        SvgElement element = mDrawLayer.getCurrentSvgElement();
        if (element instanceof SVGTextareaElement) {
            startEditText(element);
        } else if (element instanceof SvgAudioBubbleElement && mPageControl != null) {
            mPageControl.editAudioBubble(((SvgAudioBubbleElement) element).getBubbleTagData());
        } else if (element != null && element.getShapeDrawStyle() == ShapeDrawStyle.Signature && mPageControl != null) {
            mPageControl.editSignature();
        }
    }

    public void deleteSelectedElement() {
        SvgElement element = mDrawLayer.getCurrentSvgElement();
        List<SvgElement> elements = mDrawLayer.getCurrentSvgElements();
        if (element != null && element.getUniqueId() != null) {
            mSvgLayer.removeSvg(element.getUniqueId());
        } else if (elements != null && !elements.isEmpty()) {
            List<String> ids = new ArrayList<>();
            for (SvgElement e : elements) {
                ids.add(e.getUniqueId());
            }
            mSvgLayer.removeSvg(ids);
        }
        mDrawLayer.resetDrawer();
        if (mPageControl != null) {
            mPageControl.hideSelectContextMenu();
        }
    }

    public void doneSelectedElement() {
        onDrawFinished();
        mDrawLayer.resetDrawer();
        if (mPageControl != null) {
            mPageControl.hideSelectContextMenu();
        }
    }

    /**
     * Converts points in place between screen (display) and page (content) coordinates.
     */
    public void mapPoint(float[] point, boolean isDisplay2Content) {
        if (isDisplay2Content) {
            Matrix invert = new Matrix();
            mDisplayMatrix.invert(invert);
            invert.mapPoints(point);
        } else {
            mDisplayMatrix.mapPoints(point);
        }
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        mDisplayMatrix.set(matrix);
        if (mEditText != null && mEditingText != null) {
            layoutEditText();
        }
    }

    // DrawCallback

    @Override
    public void invalidateDrawLayer() {
        mDrawLayer.invalidate();
    }

    /**
     * Saves what the current tool holds: a new shape is added to the shape layer under a temporary
     * id (replaced by the page element's id once it is created), a selected one is updated there.
     * An update is already in the undo history (the select tool records it), so showing the saved
     * copy again adds no entry.
     */
    @Override
    public void onDrawFinished() {
        final SvgElement element = mDrawLayer.getCurrentSvgElement();
        List<SvgElement> elements = mDrawLayer.getCurrentSvgElements();
        if (element != null) {
            if (element.getUniqueId() == null) {
                if (element.isValid()) {
                    mSvgLayer.addSvg(toPage(element));
                }
            } else if (element.isValid()) {
                withoutUndo(new Runnable() {
                    @Override
                    public void run() {
                        mSvgLayer.addSvg(toPage(element));
                    }
                });
            } else {
                withoutUndo(new Runnable() {
                    @Override
                    public void run() {
                        mSvgLayer.hideSvg(element.getUniqueId(), false);
                    }
                });
            }
        } else if (elements != null && !elements.isEmpty()) {
            final List<SvgElement> saved = new ArrayList<>();
            for (SvgElement e : elements) {
                saved.add(toPage(e));
            }
            withoutUndo(new Runnable() {
                @Override
                public void run() {
                    mSvgLayer.addSvg(saved);
                }
            });
        }
        mDrawLayer.clear();
    }

    private SvgElement toPage(SvgElement element) {
        SvgElement copy = element.cloneElement();
        mSvgLayer.unapplyMatrix(copy);
        copy.generatePath();
        if (copy.getUniqueId() == null) {
            copy.setUniqueId(UUID.randomUUID().toString());
        }
        return copy;
    }

    // SelectCallback

    @Override
    public void selectElementByXY(float x, float y) {
        SvgElement element = mSvgLayer.selectElementByXY(x, y, mShapeDrawStyle);
        if (element != null) {
            hideSaved(element.getUniqueId());
            mDrawLayer.editSelectedElement(element);
        }
    }

    @Override
    public void selectElementByRect(RectF rect) {
        List<SvgElement> elements = mSvgLayer.selectElementsByRect(rect, mShapeDrawStyle);
        if (elements != null && !elements.isEmpty()) {
            for (SvgElement element : elements) {
                hideSaved(element.getUniqueId());
            }
            mDrawLayer.editSelectedElement(elements);
        }
    }

    @Override
    public void doubleTapSelect(SvgElement svgElement) {
        if (!mEditMode) {
            return;
        }
        onDrawFinished();
        ShapeDrawStyle style = svgElement.getShapeDrawStyle();
        mShapeDrawStyle = style;
        mDrawLayer.setShapeDrawTool(style, true);
        if (mPageControl != null) {
            mPageControl.setShapeDrawTool(style);
        }
        SvgElement element = svgElement.cloneElement();
        hideSaved(element.getUniqueId());
        mDrawLayer.editSelectedElement(element);
    }

    @Override
    public void eraseElementByXY(float x, float y) {
        SvgElement element = mSvgLayer.selectElementByXY(x, y, ShapeDrawStyle.Eraser);
        if (element != null) {
            mSvgLayer.removeSvg(element.getUniqueId());
        }
    }

    @Override
    public void eraseElementById(String uniqueId) {
        mSvgLayer.removeSvg(uniqueId);
    }

    /**
     * Hides the saved copy of an element while the tool edits it, without an undo entry.
     */
    private void hideSaved(final String id) {
        withoutUndo(new Runnable() {
            @Override
            public void run() {
                mSvgLayer.hideSvg(id, true);
            }
        });
    }

    private static void withoutUndo(Runnable change) {
        UndoRedoManager manager = UndoRedoManager.getInstance();
        boolean wasUndoRedo = manager.mIsUndoRedoAction;
        manager.mIsUndoRedoAction = true;
        change.run();
        manager.mIsUndoRedoAction = wasUndoRedo;
    }

    // MovableCallback

    @Override
    public void startEditText(SvgElement svgElement) {
        if (!(svgElement instanceof SVGTextareaElement)) {
            return;
        }
        doneEditText();
        mEditingText = (SVGTextareaElement) svgElement;
        mEditText = new MovableEditText(getContext(), mEditingText, this);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        addView(mEditText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutEditText();
        mEditText.refresh();
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void layoutEditText() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mEditText.getLayoutParams();
        lp.leftMargin = (int) mEditingText.getX();
        lp.topMargin = (int) mEditingText.getY();
        mEditText.setLayoutParams(lp);
    }

    /**
     * Ends typing: the text element is saved with what was typed (an empty one is dropped).
     */
    public void doneEditText() {
        if (mEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        removeView(mEditText);
        mEditText = null;
        mEditingText = null;
        onDrawFinished();
        mDrawLayer.resetDrawer();
    }
}
