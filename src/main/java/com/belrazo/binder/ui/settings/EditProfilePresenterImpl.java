/*
 * Presenter for editing the current user's profile. Attaching the view shows the current user.
 * save sends name and phone to the interactor, and updates the email only when it differs from the
 * stored one. initialize must run before onViewCreate or save, which throw otherwise. cleanup
 * leaves the interactor in place, so isOrgMember keeps answering afterwards.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.vo.UserProfileVO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditProfilePresenterImpl implements EditProfilePresenter {

    private static final Logger logger = LoggerFactory.getLogger(EditProfilePresenterImpl.class);
    private EditProfileView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(EditProfileView view) {
        this.view = view;
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        this.view.showCurrentUserInfo(interactor.getCurrentUser());
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void save(UserProfileVO value) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        interactor.updateUserInfo(value.getFirstName(), value.getLastName(), value.getPhoneNum(),
                null);

        // The stored email is read after updateUserInfo is sent with no callback.
        // StringUtils.equals treats two nulls as equal, so a null new email with no stored email
        // sends no email update.
        String oldEmail = interactor.getCurrentUser().getEmail();

        if (!StringUtils.equals(oldEmail, value.getEmail())) {
            interactor.updateUserEmail(value.getEmail(), null);
        }
    }

    @Override
    public boolean isOrgMember() {
        if (interactor != null) {
            return interactor.isOrgMember();
        } else {
            return false;
        }
    }
}
