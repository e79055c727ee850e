/*
 * Page container that renders an image or whiteboard page in an AnnotationView with an ActionLayer
 * on top for progress. Each constructor finds both child views and creates an
 * ImagePagePresenterImpl that also serves as the annotation view's model callback. On attach, it
 * takes the BinderPage from the view tag, initializes the presenter with it, sizes the annotation
 * view to the page, and only then registers itself as the presenter's view; detaching unregisters
 * it. Calls from the presenter for backgrounds, elements, id changes and progress, and the editing
 * commands from PageFragment, are passed on to the annotation view or action layer.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePageContainer extends PageContainer implements ImagePageView {

    private static final Logger logger = LoggerFactory.getLogger(ImagePageContainer.class);
    private ImagePagePresenter presenter;

    private ActionLayer actionLayer;
    protected AnnotationView mAnnotationView;

    public ImagePageContainer(Context context) {
        super(context);
        setupView();
    }

    public ImagePageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public ImagePageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_image_page;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // mPage is the inherited field, filled from the tag PageFragment set to the page entity.
        mPage = (BinderPage) super.getTag();

        if (mPage != null) {
            // The presenter is initialized only when a page exists, but onViewCreate below runs
            // either way.
            presenter.initialize(mPage);
        }

        if (mAnnotationView != null && mPage != null) {
            mAnnotationView.setPageSize(mPage.getWidth(), mPage.getHeight());
        }

        presenter.onViewCreate(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.onViewDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In laser pointer mode, touches bypass the annotation view entirely.
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer) {
            return super.onTouchEvent(event);
        } else {
            if (mAnnotationView != null) {
                // Any other touch reaches the annotation view first; it is then consumed while
                // editing, and otherwise the superclass decides.
                mAnnotationView.handleTouchEvent(event);
            }

            return isEditing()
                    ? true
                    : super.onTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int w = r - l;
        int h = b - t;
        int newLeft = l;
        int newTop = t;
        long rotate = 0;
        if (mPage != null) {
            // Rotation is reduced modulo 360, so 450 becomes 90; Java's remainder keeps the sign,
            // so -90 stays -90.
            rotate = mPage.getRotation() % 360;
        }
        if (rotate != 0 && rotate % 180 != 0) {
            //offsets for a page rotated by 90 or 270 degrees; not applied
            newLeft = (w - h) / 2;
            newTop = (h - w) / 2;

        }

        //top layer
        actionLayer.layout(0, 0, w, h);
    }

    @Override
    public void showProgress() {
        // The null checks cover a layout without the R.id.top child.
        if (actionLayer != null) {
            actionLayer.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null) {
            actionLayer.hideProgress();
        }
    }

    @Override
    public void setProgress(int value, int totalSize) {
        if (actionLayer != null) {
            actionLayer.setProgress(value, totalSize);
        }
    }

    @Override
    public void showBackground(String path) {
        mAnnotationView.showBackground(path);
    }

    @Override
    public void showWhiteBoardBackground() {
        // A blank white bitmap at the page size truncated to int, for example 800.6 by 600.2 gives
        // 800 by 600; it needs mPage set by onAttachedToWindow.
        Bitmap bitmap = Bitmap.createBitmap((int)mPage.getWidth(), (int)mPage.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        mAnnotationView.showBackground(bitmap);
    }

    @Override
    public void showElements(List<BinderPageElement> elements) {
        for (BinderPageElement element : elements) {
            mAnnotationView.addSvg(element.getId(), element.getType(), element.getSvgTag());
        }
    }

    @Override
    public void addElements(List<BinderPageElement> elements) {
        for (BinderPageElement element : elements) {
            mAnnotationView.addSvg(element.getId(), element.getType(), element.getSvgTag());
        }
    }

    @Override
    public void updateElements(List<BinderPageElement> elements) {
        for (BinderPageElement element : elements) {
            // An update is a delete followed by a re-add under the same id.
            mAnnotationView.deleteSvg(element.getId());
            mAnnotationView.addSvg(element.getId(), element.getType(), element.getSvgTag());
        }
    }

    @Override
    public void deleteElements(List<BinderPageElement> elements) {
        for (BinderPageElement element : elements) {
            mAnnotationView.deleteSvg(element.getId());
        }
    }

    @Override
    public void idMap(String tempElementIDString, String originElementIDString) {
        logger.info("idMap called with: oldId = {}, newId = {}", tempElementIDString, originElementIDString);
        // Renames an element in the annotation view from its temporary id to the one reported
        // later.
        mAnnotationView.idMap(tempElementIDString, originElementIDString);
    }

    @Override
    public void showBackground(String path, int rotation) {
        mAnnotationView.showBackground(path, rotation);
    }

    @Override
    public boolean isEditing() {
        return mAnnotationView.isEditMode();
    }

    @Override
    public boolean isScaled() {
        return mAnnotationView.isScaled();
    }

    @Override
    public void startEdit() {
        // Enters annotation mode with no shape tool selected.
        mAnnotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.None);
    }

    @Override
    public void doneEdit() {
        // Annotation stops before the superclass finishes its own doneEdit.
        mAnnotationView.stopAnnotation();
        super.doneEdit();
    }

    @Override
    public void setAnnotationTool(ShapeDrawStyle tool) {
        super.setAnnotationTool(tool);

        // The laser pointer is recorded only by the superclass and never reaches the annotation
        // view, matching onTouchEvent's bypass in that mode.
        if (tool != ShapeDrawStyle.LaserPointer) {
            mAnnotationView.setShapeDrawTool(tool);
        }
    }

    @Override
    public void setStrokeWidth(float size) {
        mAnnotationView.setStrokeWidth(size);
    }

    @Override
    public void setColor(int selectedColor) {
        mAnnotationView.setColor(selectedColor);
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        Log.w("ImagePageContainer", "setPageControl pageControl=" + pageControl);

        super.setPageControl(pageControl);
        mAnnotationView.setPageControl(pageControl);
    }

    @Override
    public void setTextTagData(TextTagData ttd) {
        mAnnotationView.setTextTagData(ttd);
    }

    @Override
    public void doneEditText() {
        mAnnotationView.doneEditText();
    }

    @Override
    public void addImage(String path) {
        mAnnotationView.addImage(path);
    }

    @Override
    public void onSignatureSaved() {
        mAnnotationView.onSignatureSaved();
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData btd) {
        mAnnotationView.onAudioBubbleSaved(btd);
    }

    @Override
    public void bringSelectedElementToFront() {
        mAnnotationView.bringSelectedElementToFront();
    }

    @Override
    public void editSelectedElement() {
        mAnnotationView.editSelectedElement();
    }

    @Override
    public void deleteSelectedElement() {
        mAnnotationView.deleteSelectedElement();
    }

    @Override
    public void doneSelectedElement() {
        mAnnotationView.doneSelectedElement();
    }

    @Override
    public void showOriginalImage() {
        if (presenter != null) {
            // Asks the presenter to download the original image instead of drawing it directly.
            presenter.downloadOriginalPath();
        }
    }

    @Override
    protected void mapPoint(float[] point, boolean isDisplay2Content) {
        // Point mapping between display and content coordinates is done by the annotation view.
        mAnnotationView.mapPoint(point, isDisplay2Content);
    }

    @Override
    public void setPrimary(boolean primary) {
        mAnnotationView.setPrimary(true);
    }

    private void setupView() {
        actionLayer = (ActionLayer) super.findViewById(R.id.top);

        mAnnotationView = (AnnotationView) findViewById(R.id.annotation_view);

        presenter = new ImagePagePresenterImpl();
        // The same presenter instance receives model callbacks from the annotation view and, after
        // attach, drives this container as its view.
        mAnnotationView.setModelCallback(presenter);
    }


}
