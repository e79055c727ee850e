/*
 * Declares what a movable layer provides: a draw callback, a page control, and starting,
 * refreshing and finishing the editing of a textarea element.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import com.am.svg.SVGTextareaElement;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;

public interface IMovableLayer {

    void setDrawCallback(DrawCallback callback);

    void refreshEditText();

    void setPageControl(IPageControl pageControl);

    void startEditText(SVGTextareaElement textareaElement);

    void doneEdit();
}
