/*
 * View side of profile editing, given the current user to display.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

public interface EditProfileView extends MvpView {

    public void showCurrentUserInfo(UserObject user);
}
