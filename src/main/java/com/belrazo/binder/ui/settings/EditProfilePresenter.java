package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserProfileVO;

public interface EditProfilePresenter extends MvpPresenter<EditProfileView, Void> {

    /**
     * Save the edited information
     *
     * @param value {@link com.belrazo.binder.ui.vo.UserProfileVO}
     */
     void save(UserProfileVO value);

    /**
     * Whether the current user belongs to an organization; false when no interactor is set.
     */
    public boolean isOrgMember();
}
