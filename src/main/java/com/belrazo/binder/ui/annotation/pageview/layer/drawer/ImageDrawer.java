/*
 * Image tool that gives the base class plain image elements and starts a new image by asking the
 * page control to pick one.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.am.svg.SvgImageElement;

public class ImageDrawer extends ImageDrawerBase<SvgImageElement> {
    @Override
    protected SvgImageElement newSvgElementInstance() {
        return new SvgImageElement();
    }

    @Override
    protected void addNewImage() {
        mPageControl.pickImage();
    }

}
