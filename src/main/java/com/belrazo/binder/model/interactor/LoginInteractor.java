package com.belrazo.binder.model.interactor;

/**
 * Login entry points for each supported identity source; every method reports only success or
 * failure through the callback.
 */
public interface LoginInteractor extends Interactor {
    /**
     * To login with email.
     */
    void loginWithEmail(String email, String password, Interactor.Callback<Void> callback);

    /**
     * To login with app id, app secret, email and password.
     */
    void loginWithEmail(String appId, String appSecret, String email, String password,
                        Interactor.Callback<Void> callback);

    /**
     * To login with app id, app secret, org id and unique id.
     */
    void loginWithOrgId(String appId, String appSecret, String orgId, String uniqueId,
                        Interactor.Callback<Void> callback);

    /**
     * To register an account with e-mail, name, passcode and time zone.
     */
    void register(String email, String fname, String lname, String passcode, String timezone, Interactor.Callback<Void> callback);


    /**
     * To login with access token.
     */
    void loginWithAccessToken(String accessToken, Interactor.Callback<Void> callback);

    /**
     * To login with google token.
     */
    void loginWithGoogleToken(String idToken, Interactor.Callback<Void> callback);

    /**
     * To login with facebook access token.
     */
    void loginWithFacebookToken(String accessToken, Interactor.Callback<Void> callback);


    /**
     * To login with qq user info.
     */
    void loginWithQQ(String openId, String accessToken, String oauthConsumerKey,
                     Interactor.Callback<Void> callback);

    /**
     * To login with weibo user info.
     */
    void loginWithWeibo(String uid, String accessToken, Interactor.Callback<Void> callback);

    /**
     * To login with user ID
     */
    void loginWithUserId(String userId, String userToken, Interactor.Callback<Void> callback);

    /**
     * To login with app id, app secret and unique id.
     */
    void loginWithUniqueId(String appId, String appSecret, String uniqueId,
                           Interactor.Callback<Void> callback);

    /**
     * Reports whether a login has completed, without contacting the server.
     */
    boolean isLoggedIn();
}
