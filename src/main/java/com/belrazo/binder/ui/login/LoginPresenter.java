package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Signs the user in with an e-mail and password, or with a token from another service.
 */
public interface LoginPresenter extends MvpPresenter<LoginView, Void> {
    /**
     * LoginActivity calls this only with non-empty, trimmed values.
     */
    void login(String email, String password);

    void loginWithFacebook(String accessToken);

    void loginUserWithGoogle(String accessToken);

    void loginWithQQ(String openId, String accessToken, String oauthConsumerKey);

    void loginWithWeibo(String uid, String accessToken);
}
