/*
 * Connects the avatar screen to the shared MyProfileInteractor and keeps it showing the current
 * user's picture. initialize fetches the interactor and registers for profile events, which
 * cleanup unregisters, so cleanup must follow initialize. onViewCreate pushes the current user at
 * once and onProfileUpdated refreshes any bound view. resetPhoto and updateUserAvatar send changes
 * to the interactor before redrawing.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

public class ProfileAvatarPresenterImpl
        implements
        MyProfileInteractor.OnMyProfileCallback, ProfileAvatarPresenter {

    private ProfileAvatarView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = MyProfileInteractorImpl.getInstance();
        interactor.addMyProfileCallback(this);
    }

    @Override
    public void onViewCreate(ProfileAvatarView view) {
        this.view = view;
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // interactor is only set by initialize, so that call must come first.
        this.view.updateAvatarView(interactor.getCurrentUser());
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        interactor.removeMyProfileCallback(this);
    }

    @Override
    public void onEmailVerified() {

    }

    @Override
    public void onUserOrgUpdated() {

    }

    @Override
    public void onProfileUpdated() {
        if (view != null) {
            view.updateAvatarView(interactor.getCurrentUser());
        }
    }

    @Override
    public void resetPhoto() {
        // Unlike updateUserAvatar, resetting requires a bound view and throws without one.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        interactor.clearUserProfilePicture(null);
        view.clearAvatarView(interactor.getCurrentUser());
    }

    @Override
    public void updateUserAvatar(String path1x, String path2x, String path4x) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // The view is redrawn from getCurrentUser right after the request, and onProfileUpdated
        // redraws it again when the interactor reports a change.
        interactor.updateUserProfilePicture(path1x, path2x, path4x, null);

        if (view != null) {
            view.updateAvatarView(interactor.getCurrentUser());
        }
    }
}
