/*
 * Holds an SVG document's width, height and top-level elements. The elements sit in a
 * CopyOnWriteArrayList, so the list can be iterated while elements are added without a
 * ConcurrentModificationException.
 */
package com.am.svg;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgImage implements Serializable, Cloneable {
    private float width;
    private float height;
    private List<SvgElement> elements;

    public SvgImage() {
        elements = new CopyOnWriteArrayList<>();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void addElement(SvgElement element) {
        elements.add(element);
    }

    public List<SvgElement> getElements() {
        return elements;
    }

    public void setCacheLargeResourceForRedraw(boolean cacheFlag) {
        // Passes the flag to each top-level element; for image elements, false also frees their
        // cached bitmap.
        for (SvgElement child : elements) {
            child.setCacheLargeResourceForRedraw(cacheFlag);
        }
    }
}
