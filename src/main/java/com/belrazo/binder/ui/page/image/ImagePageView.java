/*
 * Display contract that the image-page presenter drives: whiteboard or image background, full and
 * incremental element rendering, and mapping a locally created element's id to its server id.
 */
package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.ui.page.PageView;

import java.util.List;

public interface ImagePageView extends PageView {

    void idMap(String localId, String remoteId);

    void showBackground(final String path, int rotation);

    void showWhiteBoardBackground();

    void showElements(List<BinderPageElement> elements);

    void addElements(List<BinderPageElement> elements);

    void updateElements(List<BinderPageElement> elements);

    void deleteElements(List<BinderPageElement> elements);
}
