/*
 * Presenter for image pages that also handles annotation model callbacks and fetches original
 * images.
 */
package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.page.PagePresenter;

public interface ImagePagePresenter extends ModelCallback, PagePresenter<ImagePageView> {
    void downloadOriginalPath();
}
