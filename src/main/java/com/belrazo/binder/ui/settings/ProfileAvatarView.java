/*
 * Callbacks for redrawing a user's avatar or clearing it to initials.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

public interface ProfileAvatarView extends MvpView {
    void updateAvatarView(UserObject user);

    void clearAvatarView(UserObject user);
}
