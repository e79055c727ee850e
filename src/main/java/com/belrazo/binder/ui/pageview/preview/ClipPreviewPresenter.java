package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.VideoClipVO;

/**
 * Saves a recorded clip into the binder, or saves and shares it.
 */
public interface ClipPreviewPresenter extends MvpPresenter<ClipPreview, BinderObject> {
    /**
     * Saves the clip into the binder.
     */
    void save(VideoClipVO clip);

    /**
     * Saves the clip into the binder and then shares it.
     */
    void share(VideoClipVO clip);
}
