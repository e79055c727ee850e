/*
 * Presenter for the email-verification screen, using the interactor from
 * MyProfileInteractorImpl.getInstance. Attaching a view registers this object for profile
 * callbacks, shows the current email and sends a confirmation without feedback. Detaching
 * unregisters it. onEmailVerified closes the view. Resend, logout and email change finish in
 * interactor callbacks that check the view for null, since it may have been detached by then.
 * initialize must come before onViewCreate, and onViewDestroy before cleanup, because both use the
 * interactor.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailVerificationPresenterImpl implements MyProfileInteractor.OnMyProfileCallback,
        EmailVerificationPresenter {

    private static final Logger logger = LoggerFactory.getLogger(EmailVerificationPresenterImpl.class);

    private EmailVerificationView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(EmailVerificationView view) {
        this.view = view;
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // Registration lets onEmailVerified close this view. onViewDestroy must remove it again.
        interactor.addMyProfileCallback(this);
        if (this.view != null) {
            this.view.setEmail(interactor.getCurrentUser().getEmail());
        }

        // false means the confirmation is sent with no progress or result shown.
        resendConfirmation(false);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
        interactor.removeMyProfileCallback(this);
    }

    @Override
    public void cleanup() {
        this.interactor = null;
    }

    @Override
    public void resendConfirmation(final boolean isShowResult) {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        final String email = interactor.getCurrentUser().getEmail();
        if (!StringUtils.isEmpty(email)) {
            if (view != null && isShowResult) {
                view.showProgress();
            }
            interactor.resendEmailConfirmation(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null && isShowResult) {
                        view.hideProgress();
                        view.onResendEmailSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null && isShowResult) {
                        view.hideProgress();
                        view.onResendEmailFailed();
                    }
                }
            });
        }
    }

    @Override
    public void logout() {
        // A meeting in progress blocks logout and only shows an alert. Otherwise progress is shown
        // and the interactor logs out.
        if (LiveMeetManager.isMeetInProgress()) {
            if (view != null) {
                view.showMeetInProgressAlert();
            }
        } else {
            if (view == null) {
                throw new IllegalStateException("mView must not be null");
            }
            view.showProgress();
            if (interactor == null) {
                throw new IllegalStateException("mInteractor must not be null");
            }
            interactor.logout(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("logout completed, mView = {}", view);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginView();
                    }
                    // Released only on success, after the view has moved to login. On error, only
                    // progress is hidden.
                    MyProfileInteractorImpl.getInstance().release();
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("logout" + " error with errorCode = {}, message = {}", errorCode,
                            message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onProfileUpdated() {

    }

    @Override
    public void onEmailVerified() {
        if (view != null) {
            view.onClose();
        }
    }

    @Override
    public void onUserOrgUpdated() {

    }

    @Override
    public void changeEmail(final String newEmail) {
        if (!TextUtils.isEmpty(newEmail) && interactor != null) {
            interactor.updateUserEmail(newEmail, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.setEmail(newEmail);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }
}
