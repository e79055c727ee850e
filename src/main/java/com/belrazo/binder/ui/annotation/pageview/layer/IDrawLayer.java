package com.belrazo.binder.ui.annotation.pageview.layer;

import android.view.MotionEvent;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.IDrawerAttributes;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

import java.util.List;

/**
 * Contract for the layer that turns touch input into annotations with the active drawing tool.
 */
public interface IDrawLayer extends IDrawerAttributes, ILayer {

    /**
     * This interface is callback for when any object is drawn.
     * @param callback the DrawCallback
     */
    void setDrawCallback(DrawCallback callback);

    /**
     * Callback for selection events from the active drawer; it is kept and passed on to any drawer
     * created later.
     */
    void setSelectCallback(SelectCallback callback);

    /**
     * Callback for movable-element events from the active drawer; it is kept and passed on to any
     * drawer created later.
     */
    void setMovableCallback(MovableCallback callback);

    /**
     * Set the current draw tool.
     * <p/>
     * @param drawStyle the shape draw style.
     */
    void setShapeDrawTool(ShapeDrawStyle drawStyle);

    /**
     * Set draw tool with double tapped flag
     *
     * @param shapeDrawStyle The new shape draw style
     * @param isDoubleTapTriggered The double tapped flag
     */
     void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle, boolean isDoubleTapTriggered);

    /**
     * get the current draw tool.
     * <p/>
     * @return the shape draw style.
     */
    ShapeDrawStyle getShapeDrawTool();

    /**
     * Set the selected element as current and wait for editing.
     * @param svgElement the selected svgElement
     */
    void editSelectedElement(SvgElement svgElement);

    /**
     * Set list of selected elements as current and wait for editing.
     * @param svgElements list of selected elements
     */
    void editSelectedElement(List<SvgElement> svgElements);

    /**
     * Clear all the draw data on the canvas and re-draw the elements.
     */
    void clear();

    /**
     * Set PageController used to callback pick image action.
     * @param pageControl page control
     */
    void setPageControl(IPageControl pageControl);

    /**
     * Reset the current drawer.
     */
    void resetDrawer();


    /**
     * Adds the picked image file to the current image drawer.
     */
    void addImage(String imagePickPath);

    /**
     * Returns the element the active drawer is working on, or null if there is no drawer.
     */
    SvgElement getCurrentSvgElement();

    /**
     * Returns the multi-selection; this is non-null only when the Select tool is active.
     */
    List<SvgElement> getCurrentSvgElements();

    boolean isSupportGestureDetect();

    /**
     * Returns whether the active drawer consumed the event; returns false when there is no drawer.
     */
    boolean handleTouchEvent(MotionEvent movemEvent);

    /**
     * Saves the bubble's image to a file and passes it to the audio bubble drawer.
     */
    void onAudioBubbleSaved(BubbleTagData tagData);

    /**
     * Sets the text style used for new text and applies it at once to a text element that is being
     * edited.
     */
    void setTextTagData(TextTagData tagData);

}
