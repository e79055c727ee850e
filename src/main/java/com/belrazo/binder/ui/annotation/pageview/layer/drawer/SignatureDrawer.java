/*
 * Supplies signature elements to the image drawer: a request for a new image places the stored
 * signature file, or opens the signature editor if no path is stored.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.text.TextUtils;

import com.am.svg.SvgSignatureElement;

public class SignatureDrawer extends ImageDrawerBase<SvgSignatureElement> {

    @Override
    protected SvgSignatureElement newSvgElementInstance() {
        return new SvgSignatureElement();
    }

    @Override
    protected void addNewImage() {
        String filePath = mPageControl.getSignaturePath();
        // If the path is null or empty, no image is placed.
        if (!TextUtils.isEmpty(filePath)) {
            addImage(filePath);
            drawRequired();
        } else {
            mPageControl.editSignature();
        }
    }
}
