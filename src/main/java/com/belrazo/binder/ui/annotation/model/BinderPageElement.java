/*
 * A page element that holds a numeric type and an optional SVG tag; getResourcePath always returns
 * null and hasResource always returns true.
 */
package com.belrazo.binder.ui.annotation.model;

public class BinderPageElement {
    public int mType;
    public String mSvgTag = null;

    public int getType() {
        return mType;
    }

    public String getResourcePath(String id) {
        return null;
    }

    public boolean hasResource(String id) {
        return true;
    }

    public String getSvgTag() {
        return mSvgTag;
    }
}
