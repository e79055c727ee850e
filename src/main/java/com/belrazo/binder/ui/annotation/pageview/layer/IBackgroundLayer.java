package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Bitmap;

/**
 * Contract for the page's background image layer: it shows the bitmap, zooms and pans it, and
 * tells the listeners the resulting page-to-screen matrix.
 */
public interface IBackgroundLayer extends ILayer {
    /**
     * Each listener added here is told the page-to-screen matrix that results from zoom and pan.
     */
    void addMatrixListener(ILayer.MatrixListener listener);

    boolean isScaled();

    void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp, int rotation);
}
