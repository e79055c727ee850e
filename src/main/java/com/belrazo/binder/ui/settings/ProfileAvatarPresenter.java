/*
 * Avatar presenter contract: clear the picture, or set it from three sized image paths.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface ProfileAvatarPresenter extends MvpPresenter<ProfileAvatarView, Void> {
    void resetPhoto();

    void updateUserAvatar(String path1x, String path2x, String path4x);
}
