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
     * To login with email and full name.
     */
    void loginWithEmail(String email, String password, String fname, String lname,
                        Interactor.Callback<Void> callback);

    /**
     * To login with org id.
     */
    void loginWithOrgId(String orgId, String email, String fname, String lname,
                        Interactor.Callback<Void> callback);

    /**
     * To register an account with phone number.
     */
    void register(String email, String password, String fname, String lname, String phoneNumber, Interactor.Callback<Void> callback);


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
    void loginWithQQ(String openId, String accessToken, String nick,
                     Interactor.Callback<Void> callback);

    /**
     * To login with weibo user info.
     */
    void loginWithWeibo(String uid, String accessToken, Interactor.Callback<Void> callback);

    /**
     * To login with user ID
     */
    void loginWithUserId(String uid, String password, Interactor.Callback<Void> callback);

    /**
     * To login with unique id and password.
     */
    void loginWithUniqueId(String username, String uniqueId, String password,
                           Interactor.Callback<Void> callback);

    /**
     * Reports whether a login has completed, without contacting the server.
     */
    boolean isLoggedIn();
}
