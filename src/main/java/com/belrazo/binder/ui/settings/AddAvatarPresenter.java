package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Sets the user's picture from the three sizes made of the chosen image.
 */
public interface AddAvatarPresenter extends MvpPresenter<AddAvatarView, Void> {
    /**
     * Paths of the 1x, 2x and 4x sizes made from the chosen image.
     */
    void updateUserAvatar(String path1x, String path2x, String path4x);
}
