/*
 * Presents the sign-up form and its alternative login routes, keeping its own SignUpView reference
 * rather than a base-class one. The five login methods follow the login presenter's flow: show
 * progress, call the LoginInteractor, then hide progress and either navigate to main or show the
 * error code, but they fetch no user cap. signUp sends the form fields and the device time zone to
 * register. On success it navigates with the after-sign-up flag; on failure it shows the server's
 * message text. initialize must run before any request, and onViewCreate before any result can
 * reach the screen; cleanup drops both references.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignUpPresenterImpl implements SignUpPresenter {
    private static final Logger logger = LoggerFactory.getLogger(SignUpPresenterImpl.class);

    /**
     * Set only by onViewCreate and cleared by cleanup; callbacks that find it null skip all UI
     * work.
     */
    private SignUpView view;
    /**
     * Created in initialize; while it is null, each request method does nothing beyond the
     * progress call in the login routes.
     */
    private LoginInteractor interactor;

    @Override
    public void login(String email, String password) {
        logger.debug("login()");

        // Progress is shown whether or not the interactor exists, unlike signUp, which checks the
        // interactor first.
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithEmail(email, password, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    // The view is read again when the reply arrives, so a view cleared by cleanup
                    // in the meantime is left untouched.
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.info("onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void loginWithFacebook(String facebookToken) {

        logger.info("loginWithFacebook()");

        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithFacebookToken(facebookToken, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.info("onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void loginUserWithGoogle(String accessToken) {
        logger.info("loginUserWithGoogle() begin");
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithGoogleToken(accessToken, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
        // Logged right after the request is handed off; the reply comes later through the
        // callback, so "end" does not mean the login has finished.
        logger.info("loginUserWithGoogle() end");
    }

    @Override
    public void loginWithQQ(String uid, String accessToken, String oauthConsumerKey) {
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithQQ(uid, accessToken, oauthConsumerKey,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            logger.info("onCompleted()");
                            if (view != null) {
                                view.hideProgress();
                                view.navigateToMain();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            logger.error("onError(), errorCode={}, message={}", errorCode,
                                    errorMessage);
                            if (view != null) {
                                view.hideProgress();
                                view.showLoginError(errorCode);
                            }
                        }
                    });
        }
    }

    @Override
    public void loginWithWeibo(String uid, String accessToken) {
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithWeibo(uid, accessToken, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void signUp(String email, String firstName, String lastName, String password) {

        logger.debug("signUp()");
        // Both the progress call and the request sit inside this check, so without an interactor
        // signUp does nothing at all.
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            // Stays null if no default zone is found, and null is then passed on to register.
            String timezone = null;
            TimeZone tz = TimeZone.getDefault();
            if (tz != null) {
                // getID gives a zone name such as "Europe/Paris", not a numeric offset.
                timezone = tz.getID();
            }
            interactor.register(email, firstName, lastName, password, timezone,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (view != null) {
                                view.hideProgress();
                                // The true flag marks this entry as following a new registration,
                                // unlike the plain navigateToMain used by the login routes.
                                view.navigateToMain(true);
                            }

                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            logger.error("onError(), errorCode={}, message={}", errorCode,
                                    errorMessage);
                            if (view != null) {
                                view.hideProgress();
                                // Sign-up failures surface the server's message text, while login
                                // failures surface only the numeric code.
                                view.showSignUpError(errorMessage);
                            }
                        }
                    });
        }
    }

    /**
     * Package-private factory called by initialize; a subclass in this package can override it to
     * supply another LoginInteractor.
     */
    LoginInteractor createInteractor() {
        return new LoginInteractorImpl();
    }

    @Override
    public void initialize(Void data) {
        interactor = createInteractor();
    }

    @Override
    public void onViewCreate(LoginView view) {
        // The cast throws ClassCastException unless the LoginView passed in is also a SignUpView,
        // so only sign-up screens can attach.
        this.view = (SignUpView)view;
    }

    @Override
    public void onViewDestroy() {

    }

    @Override
    public void cleanup() {
        // The view is cleared first, so a callback still in flight finds null and skips progress
        // and navigation.
        view = null;
        if (interactor != null) {
            interactor = null;
        }
    }
}
