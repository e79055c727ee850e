/*
 * Callbacks a drawer uses to ask for a layer redraw and to report that drawing is finished.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

public interface DrawCallback {
    void invalidateDrawLayer();
    void onDrawFinished();
}
