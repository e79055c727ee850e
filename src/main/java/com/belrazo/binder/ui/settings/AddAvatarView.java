/*
 * View side of the add-avatar screen, told which user's avatar to show.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

public interface AddAvatarView extends MvpView {
    public void updateAvatarView(UserObject user);
}
