/*
 * Presenter for the add-avatar screen. initialize fetches the interactor, onViewCreate attaches
 * the view, and updateUserAvatar sends the three avatar paths to the interactor, then pushes the
 * current user back to the view. updateUserAvatar throws if initialize has not run or cleanup has
 * cleared the interactor.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddAvatarPresenterImpl implements AddAvatarPresenter {

    private static final Logger logger = LoggerFactory.getLogger(AddAvatarPresenterImpl.class);
    private AddAvatarView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(AddAvatarView view) {
        this.view = view;
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        this.interactor = null;
    }

    @Override
    public void updateUserAvatar(String path1x, String path2x, String path4x) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // No callback is passed, so the view is refreshed at once with whatever getCurrentUser
        // returns, not after the update completes.
        interactor.updateUserProfilePicture(path1x, path2x, path4x, null);

        if (view != null) {
            view.updateAvatarView(interactor.getCurrentUser());
        }
    }
}
