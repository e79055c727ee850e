/*
 * Drives the login screen for five sign-in routes: email and password, Facebook, Google, QQ and
 * Weibo. Each route shows progress on the view and hands the credentials to the LoginInteractor
 * with a callback. On success the callback fetches the user cap, hides progress and navigates to
 * the main screen; on failure it hides progress and shows the error code. The interactor exists
 * only between initialize and cleanup, so login calls outside that window start no request. The
 * view field mView comes from MvpPresenterBase and is checked again inside each callback, because
 * the reply arrives after the call has returned.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginPresenterImpl extends MvpPresenterBase<LoginView, Void>
        implements LoginPresenter {
    private static final Logger logger = LoggerFactory.getLogger(LoginPresenterImpl.class);

    /**
     * Set by initialize and cleared by cleanup; every login method tests it for null before
     * sending anything.
     */
    private LoginInteractor interactor;

    /**
     * Package-private, so a subclass in this package can override it to supply a different
     * LoginInteractor; initialize is its only caller here.
     */
    LoginInteractor createInteractor() {
        return new LoginInteractorImpl();
    }

    /**
     * Only the email route fetches through this method; the other routes call
     * UserCapInteractorImpl.getInstance() themselves, so overriding it changes email login alone.
     */
    UserCapInteractor getUserCapInteractor() {
        return UserCapInteractorImpl.getInstance();
    }

    @Override
    public void initialize(Void data) {
        interactor = createInteractor();
    }

    @Override
    public void cleanup() {
        // The base cleanup runs first, then the interactor is dropped. A request already in flight
        // can still call back, and its callback then depends on the mView check.
        super.cleanup();
        interactor = null;
    }

    @Override
    public void login(String email, String password) {

        // Progress is shown before the interactor check, so initialize must have run first. With a
        // null interactor the indicator appears and no callback follows to hide it.
        if (mView != null) {
            mView.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithEmail(email, password, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    // If the view went away while the request ran, nothing happens here, and the
                    // user-cap fetch is skipped along with the navigation.
                    if (mView != null) {
                        // Called with null and its return value ignored; hiding progress and
                        // navigating follow at once in this same callback.
                        getUserCapInteractor().fetchUserCap(null);
                        mView.hideProgress();
                        mView.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // SLF4J fills the two {} placeholders with the code and the message; the view
                    // receives only the code.
                    logger.error("onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void loginWithFacebook(String accessToken) {

        // Same flow as email login, but for a Facebook access token; without braces, only
        // showProgress is guarded by the if.
        if (null != mView)
            mView.showProgress();
        if (interactor != null) {
            interactor.loginWithFacebookToken(accessToken, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (mView != null) {
                        // This local shadows the interactor field inside the callback and holds
                        // the user-cap singleton, not the LoginInteractor.
                        UserCapInteractor interactor = UserCapInteractorImpl.getInstance();
                        interactor.fetchUserCap(null);
                        mView.hideProgress();
                        mView.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void loginUserWithGoogle(String accessToken) {
        if (null != mView)
            mView.showProgress();
        if (interactor != null) {
            // The Google route mirrors Facebook: success fetches the user cap and then navigates,
            // and failure shows the code.
            interactor.loginWithGoogleToken(accessToken, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (mView != null) {
                        UserCapInteractor interactor = UserCapInteractorImpl.getInstance();
                        interactor.fetchUserCap(null);
                        mView.hideProgress();
                        mView.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void loginWithQQ(String openId, String accessToken, String oauthConsumerKey) {

        if (mView != null) {
            mView.showProgress();
        }
        if (interactor != null) {
            // QQ needs three values, passed through unchanged in this order: open ID, access
            // token, consumer key.
            interactor.loginWithQQ(openId, accessToken, oauthConsumerKey,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            logger.info("onCompleted()");
                            if (mView != null) {
                                UserCapInteractor interactor =
                                        UserCapInteractorImpl.getInstance();
                                interactor.fetchUserCap(null);
                                mView.hideProgress();
                                mView.navigateToMain();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            logger.error("onError(), errorCode={}, message={}", errorCode,
                                    errorMessage);
                            if (mView != null) {
                                mView.hideProgress();
                                mView.showLoginError(errorCode);
                            }
                        }
                    });
        }
    }

    @Override
    public void loginWithWeibo(String uid, String accessToken) {
        if (mView != null) {
            mView.showProgress();
        }
        if (interactor != null) {
            // Weibo sends the user id along with the token; its callbacks behave as in the other
            // token routes.
            interactor.loginWithWeibo(uid, accessToken, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (mView != null) {
                        UserCapInteractor interactor = UserCapInteractorImpl.getInstance();
                        interactor.fetchUserCap(null);
                        mView.hideProgress();
                        mView.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showLoginError(errorCode);
                    }
                }
            });
        }
    }
}
