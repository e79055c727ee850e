/*
 * Presenter for the settings screen. It loads the current user, organization type and
 * auto-join-audio flag from MyProfileInteractorImpl and GlobalSettings into a SettingsView. It
 * then stays registered as a profile callback, so later profile, email and org changes refresh the
 * view. Calls must run in the order initialize, onViewCreate, onViewDestroy, cleanup, because
 * onViewCreate uses the interactor that initialize sets. Avatar update, email resend and logout go
 * through the interactor, and their async callbacks touch the view only while it is still
 * attached.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object responsible for displaying user information of current logged in user.
 *
 */
public class SettingsPresenterImpl implements MyProfileInteractor.OnMyProfileCallback, SettingsPresenter {

    private static final Logger logger = LoggerFactory.getLogger(SettingsPresenterImpl.class);
    /**
     * Set by initialize and cleared by cleanup. While it is null, updateUserAvatar,
     * resendConfirmation and logout throw IllegalStateException, and
     * updateUserEmailAndResendConfirmation quietly returns.
     */
    private MyProfileInteractor interactor;
    /**
     * Non-null only between onViewCreate and onViewDestroy, so each callback checks it before use.
     */
    private SettingsView view;

    @Override
    public void initialize(Void domain) {
        this.interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(SettingsView view) {
        this.view = view;
        // A null view fails here, before any interactor call or callback registration.
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // Update user info
        view.showUserInfo(interactor.getCurrentUser());
        view.setAccountType(MyProfileInteractorImpl.getInstance().getOrgType());
        boolean autojoinaudio = GlobalSettings.read("join_audio_auto", false);
        view.setAutoJoinAudioEnabled(autojoinaudio);
        // Registration comes last, after the initial values are shown; onViewDestroy undoes it.
        interactor.addMyProfileCallback(this);
    }

    @Override
    public void onViewDestroy() {
        // After this, pending resend or logout callbacks skip their view updates.
        view = null;
        interactor.removeMyProfileCallback(this);
    }

    @Override
    public void onProfileUpdated() {
        if (view != null) {
            view.showUserInfo(interactor.getCurrentUser());
        }
    }

    @Override
    public void onEmailVerified() {
        // Remove the email verification layout
        if (view != null) {
            view.removeEmailVerifyLayout();
        }
    }

    @Override
    public void onUserOrgUpdated() {
        if (view != null) {
            view.setAccountType(MyProfileInteractorImpl.getInstance().getOrgType());
        }
    }

    @Override
    public void cleanup() {
        interactor = null;
    }

    @Override
    public void updateUserAvatar(String imgPath, String img2xPath, String img4xPath) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // The avatar view is refreshed right after this call with whatever getCurrentUser returns
        // at that moment.
        interactor.updateUserProfilePicture(imgPath, img2xPath, img4xPath, null);
        if (view != null) {
            view.updateAvatarView(interactor.getCurrentUser());
        }
    }

    @Override
    public void resendConfirmation() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // The address comes from the current user, not a parameter; an empty or null email prompts
        // the user instead of sending.
        String email = interactor.getCurrentUser().getEmail();
        if (StringUtils.isEmpty(email)) {
            view.promptEmailEmpty();
        } else {
            interactor.resendEmailConfirmation(new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void result) {
                    handleResendCompleted(result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }

                public void handleResendCompleted(Void result) {
                    if (view != null) {
                        view.onResendEmailSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void updateUserEmailAndResendConfirmation(String email) {
        // Unlike the other actions, a missing interactor or empty email returns silently with no
        // view feedback.
        if (interactor == null || TextUtils.isEmpty(email)) {
            return;
        }

        // On success the resend reads the email back from the current user, so it goes to whatever
        // address the user holds at that point.
        interactor.updateUserEmail(email, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                handleEmailUpdated(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Failed
            }

            public void handleEmailUpdated(Void result) {
                // Runs resendConfirmation only while the view is still attached when the update
                // completes.
                if (view != null) {
                    resendConfirmation();
                }
            }
        });
    }

    @Override
    public void logout() {
        // An active meet blocks logout entirely: only an alert is shown, with no progress
        // indicator and no interactor call.
        if (LiveMeetManager.isMeetInProgress()) {
            if (view != null) {
                view.showMeetInProgressAlert();
            }
            return;
        }

        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // Both onError and handleLogoutCompleted hide this progress if the view is still attached.
        view.showProgress();

        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        interactor.logout(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                handleLogoutCompleted(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Failed
                logger.error("logout error with errorCode = {}, message = {}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }

            public void handleLogoutCompleted(Void result) {
                logger.info("logout completed, mView = {}", view);
                // The release below runs even when the view is already gone, so every successful
                // logout releases the profile singleton.
                if (view != null) {
                    view.hideProgress();
                    view.showLoginView();
                }
                // Release the singleton instance.
                MyProfileInteractorImpl.getInstance().release();
            }
        });
    }
}
