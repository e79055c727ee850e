/*
 * Shows a PDF page as the background of the inherited annotation view, using a PdfReader to render
 * the document's first page into a bitmap. On attach it binds a PdfPagePresenterImpl to the
 * BinderPage in the view tag. The presenter downloads the PDF and calls showBackground with its
 * local path, which opens the file in the reader and renders it at the view's size. After a double
 * tap or pinch the page is rendered again at the size the annotation view asks for, capped at 4000
 * pixels per side. Detach drops the presenter and reader and releases the bitmap, and re-attach
 * creates fresh ones.
 */
package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.image.ImagePageContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfPageContainer extends ImagePageContainer implements PdfPageView {

    private static final Logger logger = LoggerFactory.getLogger(PdfPageContainer.class);

    private PdfPagePresenter presenter;

    private PdfReader reader;

    /**
     * Last known positive size of this view; zero until the first layout.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Size of the latest render. Once either side reaches MAX_RENDER_SIZE, zoom gestures stop
     * re-rendering until setupView resets it.
     */
    private int renderWidth;
    private int renderHeight;

    private static final int MAX_RENDER_SIZE = 4000;

    public PdfPageContainer(Context context) {
        super(context);
        init();
    }

    public PdfPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PdfPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first positive size triggers a render; later size changes are stored but do not
        // re-render, so the bitmap keeps its earlier size.
        boolean bFirst = (viewWidth == 0 && viewHeight == 0 && w > 0 && h > 0);
        if (bFirst) {
            viewWidth = w;
            viewHeight = h;
            setupView();
        } else if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        logger.debug("init()");

        // init presenter.
        if (presenter == null) {
            // The presenter is null after a detach, so this creates a new reader and presenter
            // before the page is bound again.
            init();
        }
        Object obj = super.getTag();
        if (obj instanceof BinderPage) {
            presenter.initialize((BinderPage) obj);
        }

        presenter.onViewCreate(this);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        logger.debug("onDetachedFromWindow()");

        // cleanup presenter.
        if (presenter != null) {
            presenter.onViewDestroy();
            // Dropped here; onAttachedToWindow creates a new presenter and reader on re-attach.
            presenter = null;
        }

        // The background is cleared before the reader closes, because close recycles the bitmap
        // the annotation view is still showing.
        if (mAnnotationView != null) {
            // clear background.
            mAnnotationView.showBackground((Bitmap) null);
        }

        // close pdf reader
        if (reader != null) {
            reader.close();
            reader = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void showBackground(String backgroundPath) {
        // If the path is empty or the file fails to open, the reader holds no document and the
        // render below clears the background.
        if (!TextUtils.isEmpty(backgroundPath) && reader != null) {
            reader.open(backgroundPath);
        }

        setupView();
    }

    private void setupView() {
        // Resets the render size to the view size, so zoom renders can grow again from there.
        renderWidth = viewWidth;
        renderHeight = viewHeight;
        renderBitmap(viewWidth, viewHeight, true);
    }

    private void renderBitmap(int width, int height, boolean bResetSupp) {
        // reset <mAnnotationView>
        logger.debug("render()");
        if (mAnnotationView == null) {
            logger.warn("render(), <mAnnotationView> is null!");
            return;
        }

        // Before the first layout there is nothing to size against, so rendering waits for
        // onSizeChanged.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // get bitmap from pdf
        Bitmap bitmap = reader.getBitmap(0, width, height);
        // The reader recycles its previous bitmap on every render, so a recycled bitmap is treated
        // the same as none.
        if (bitmap != null && !bitmap.isRecycled()) {
            // set into parent view.
            mAnnotationView.showBackground(bitmap, bResetSupp);
        } else {
            logger.warn("render(), <bitmap> is null or recycled!");
            // clear background.
            mAnnotationView.showBackground((Bitmap) null);
        }
    }

    protected void init() {
        logger.debug("init()");
        // init reader.
        reader = new PdfReader();
        presenter = new PdfPagePresenterImpl();
    }

    @Override
    protected void onDoubleTapped() {
        adjustRenderSize();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        adjustRenderSize();
    }

    private void adjustRenderSize() {
        // The check is for exact equality, so any render clamped to the cap on either side ends
        // further zoom renders. For example, a request for 6000 by 3000 renders at 4000 by 3000,
        // and the next gesture returns here.
        if (renderWidth == MAX_RENDER_SIZE || renderHeight == MAX_RENDER_SIZE)
            return;

        int[] size = mAnnotationView.getBitmapSizeForPDFRender();
        renderWidth = Math.min(MAX_RENDER_SIZE, size[0]);
        renderHeight = Math.min(MAX_RENDER_SIZE, size[1]);
        renderBitmap(renderWidth, renderHeight, false);
    }
}
