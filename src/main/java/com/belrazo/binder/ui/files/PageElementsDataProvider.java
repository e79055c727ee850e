package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.List;

/**
 * Gives a page's annotations (its page elements), for rendering, sharing and downloading pages.
 */
public interface PageElementsDataProvider {
    /**
     * Rendering, sharing and downloading a page all read its elements from here.
     */
    List<BinderPageElement> getPageElements(BinderPage page);
}
