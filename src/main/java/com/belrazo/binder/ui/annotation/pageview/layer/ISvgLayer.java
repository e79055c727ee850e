package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.RectF;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

import java.util.List;

/**
 * Contract for the layer that holds and renders committed SVG elements and does hit-testing for
 * selection.
 */
public interface ISvgLayer extends ILayer {


    /**
     * Callback for element selection events.
     */
    void setSelectCallback(SelectCallback callback);

    /**
     * Callback for changes to the element model.
     */
    void setModelCallback(ModelCallback callback);

    /**
     * The page control used for page-level actions.
     */
    void setPageControl(IPageControl pageControl);


    /**
     * Removes a svg element from the map.
     * @param elementId
     */
    void removeSvg(String elementId);

    
    /**
     * Removes a svg element from the map. 
     * if the keepData is true, it will not remove its real data from SDK. 
     * That is to say, in next Teamroom session or Binderview  workstation mode 
     * or other clients, it will display correctly.
     * @param elementId
     * @param keepData 
     */
    void removeSvg(String elementId,boolean keepData);
    

    /**
     * Hide or display the svg element.
     * @param elementId the id of the element to hidden.
     * @param hide true to hidden, otherwise display it.
     */
    void hideSvg(String elementId, boolean hide);

    /**
     * Hide or display the svg element.
     * @param list the list of the element to be removed.
     * @param hide true to hidden, otherwise display it.
     */
    void hideSvgElements(List<SvgElement> list, boolean hide);

    /**
     * Hide or display the svg element.
     * @param elementIds the list of the id of the element to hidden.
     * @param hide true to hidden, otherwise display it.
     */
    void hideSvg(List<String> elementIds, boolean hide);

    /**
     * Removes a group of svg element from the map.
     * @param elementIds
     */
    void removeSvg(List<String> elementIds);

    /**
     * Used to map a old id to a new ID. The new ID should has been added to view.
     *
     * @param oldId the old element id.
     * @param newId the new element id, should has been added
     */
    void idMap(String oldId, String newId);

    /**
     * Bring the specific svg element to front based on its id.
     * @param elementId element id.
     */
    void bringToFront(String elementId);

    /**
     * Add an elements that will be shown on the pageView;
     * @param element
     */
    void addSvg(SvgElement element);

    /**
     * Add list of elements that will be shown on the pageView;
     * @param elements
     */
    void addSvg(List<SvgElement> elements);
    
    /**
     * Add an elements that will be shown on the pageView with the specific id and user id;
     * @param id
     * @param user_id
     * @param element
     */
    void addSvg(String element, int user_id, String id);


    /**
     * Return the the selected element
     *
     * @param x the x coordinate of the touch point.
     * @param y the y coordinate of the touch point.
     * @param type the SvgElement type.
     * @return the selected Element.
     */
    SvgElement selectElementByXY(float x, float y, ShapeDrawStyle type);

    /**
     * Return a list of selected element
     *
     * @param rect  the rect of the select area.
     * @param type  the SvgElement type.
     * @return the selected Element.
     */
    List<SvgElement> selectElementsByRect(RectF rect, ShapeDrawStyle type);

    /**
     * remove the transform matrix on the element.
     *
     * @param svgElement the element whose transform matrix need to be removed.
     */
    void unapplyMatrix(SvgElement svgElement);

    /**
     * Add a add signature to pageView.
     *
     * @param filePath the file path to be add.
     */
    void onSignatureSaved(String filePath);
}
