/*
 * Declares the presenter contract for the web clip screen, which is initialized with the
 * UserBinder whose folder receives saved URL and image files.
 */
package com.belrazo.binder.ui.webclip;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface WebClipPresenter extends MvpPresenter<WebClipView, UserBinder> {
    public void createUrlFile(String url, BinderFolder folder, String fileName);

    /**
     * Dimensions are long values, and the fragment passes null for name and originalPath.
     */
    public void createImageFile(BinderFolder inFolder,
                                @NonNull String path,
                                String name,
                                long width,
                                long height,
                                String thumbFilePath,
                                String originalPath);
}
