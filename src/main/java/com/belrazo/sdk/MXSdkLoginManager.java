/*
 * Manages sign-in, sign-out and profile updates for the SDK through one shared instance that
 * createInstance makes and release clears. setClientInfo stores client credentials, and unique-id
 * login passes them to the login interactor; access-token login passes only the token. Login
 * results reach the caller later through the listener held in a field, so a newer doLogin replaces
 * the listener that pending login callbacks will call. Profile, avatar, account and push-token
 * calls act only while the binder SDK reports a logged-in user.
 */
package com.belrazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.isdk.MxBinderSdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MXSdkLoginManager is used to handle login/logout for MXSDK
 *
 */
public class MXSdkLoginManager {
    private static Logger logger = LoggerFactory.getLogger(MXSdkLoginManager.class);

    public interface SdkLoginCallback {
        void onLoginFailed();
        
        void onLogout(int reason);
        
        void onLoginSuccess();
    }
    
    interface SDKSignupListener {
        void onSignUpped(boolean isSuccess);
    }

    /**
     * Receives the outcome of doLogin; failure codes are -1000 for a missing account or identity
     * type, 0 for an empty access token, -3000 when the login interactor is gone, or whatever the
     * interactor reports.
     */
    interface SDKLoginListener {
        void onUserLoginSuccess();

        void onUserLoginFailed(int errorCode, String msg);
    }

    public interface SDKLoginSignUpListener extends SDKLoginListener {
    }

    /**
     * Receives the outcome of unlinkAccount; 110 means no user was logged in, and other codes come
     * from the logout call.
     */
    public interface SDKUnlinkListener {
        void onUnlinkedSuccess();

        void onUnLinkedFailed(int errorCode, String errorString);
    }

    /**
     * Credentials set by setClientInfo and read by loginWithUniqueId; they stay null until
     * setClientInfo runs.
     */
    private String orgId;
    private String token;
    private String appId;
    private String appSecret;
    /**
     * Null before the first createInstance and again after release, so getInstance can return
     * null.
     */
    private static MXSdkLoginManager instance;
    /**
     * Created in the constructor and set to null by release; loginWithUniqueId reports -3000 while
     * it is null.
     */
    private LoginInteractor loginInteractor;
    /**
     * Fetched lazily by updateUserProfile; uploadAvatar does nothing while this is still null.
     */
    private MyProfileInteractor profileInteractor;
    private Context context;
    /**
     * Listener from the latest doLogin, read when the login callbacks fire.
     */
    private SDKLoginListener loginListener;
    private SDKUnlinkListener unlinkListener;
    /**
     * Every login path sets this to false, so doUnlink takes the profile-interactor logout branch.
     */
    private boolean authLogin;

    private Activity topActivity;

    public static MXSdkLoginManager getInstance() {
        return instance;
    }

    /**
     * Only the first call uses its context; later calls return the existing instance and ignore
     * the argument.
     */
    public static MXSdkLoginManager createInstance(Context context) {
        if (null == instance) {
            instance = new MXSdkLoginManager(context);
        }
        return instance;
    }

    /**
     * Public, so it can build objects outside the singleton; those are not returned by
     * getInstance.
     */
    public MXSdkLoginManager(Context context) {
        super();

        this.context = context;
        loginInteractor = new LoginInteractorImpl();
    }

    public void setClientInfo(String appId, String appSecret, String orgId, String callbackUrl) {
        // the app secret is masked so it never reaches the log
        logger.debug(String.format(
                "setClientInfoientInfo(), appId = %s, appSecret = %s, orgId = %s, callbackUrl = %s",
                appId, TextUtils.isEmpty(appSecret) ? appSecret : "***", orgId, callbackUrl));

        this.appId = appId;
        this.appSecret = appSecret;
        this.orgId = orgId;
        // Each new client configuration resets the token to empty.
        this.token = "";
    }

    /**
     * Does nothing unless a user is logged in and profile is non-null. Empty or null names become
     * "", the name update is sent only when at least one name has text, and the avatar comes from
     * the path if one is given, otherwise from the bitmap. For example, an empty path with a
     * bitmap uploads the bitmap, while no path and no bitmap uploads nothing, because uploadAvatar
     * ignores null.
     */
    public void updateUserProfile(MXSDKConfig.MXProfileInfo profile) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        if (sdk.isLoggedIn()) {
            if (profileInteractor == null) {
                profileInteractor = MyProfileInteractorImpl.getInstance();
            }
            if (profile != null) {
                logger.debug("updateUserProfile(), firName={}, lastName={}, avatar={}",
                        profile.firstName, profile.lastName, profile.avatarPath);
                if (TextUtils.isEmpty(profile.firstName)) {
                    profile.firstName = EMPTY_STRING;
                }
                if (TextUtils.isEmpty(profile.lastName)) {
                    profile.lastName = EMPTY_STRING;
                }
                // With both names empty after the step above, no name update is sent.
                if (!TextUtils.isEmpty(profile.firstName) ||
                        !TextUtils.isEmpty(profile.lastName)) {
                    profileInteractor.updateUserInfo(profile.firstName, profile.lastName, null,
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    logger.debug("updateUserName(), success!");
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    logger.debug("updateUserName(), errorCode={}, message={}",
                                            errorCode, errorMsg);
                                }
                            });
                }
                if (!TextUtils.isEmpty(profile.avatarPath)) {
                    setAvatarFromPath(profile.avatarPath);
                } else {
                    uploadAvatar(profile.avatarBitmap);
                }
            }
        }
    }

    /**
     * BitmapFactory.decodeFile returns null for a file it cannot decode, and uploadAvatar then
     * skips the upload.
     */
    private void setAvatarFromPath(String avatarPath) {
        if (!TextUtils.isEmpty(avatarPath)) {
            Bitmap bmp = BitmapFactory.decodeFile(avatarPath);
            uploadAvatar(bmp);
        }
    }

    /**
     * Writes 1x, 2x and 4x avatar files from the bitmap and sends the three paths in one request,
     * ignoring its result. Any Throwable is caught and printed, so a failure never reaches the
     * caller.
     */
    private void uploadAvatar(Bitmap bmp) {
        if (profileInteractor != null && bmp != null) {
            try {
                String bmppath1x = BitmapHelper.create1xAvatar(bmp);
                String bmppath2x = BitmapHelper.create2xAvatar(bmp);
                String bmppath4x = BitmapHelper.create4xAvatar(bmp);
                profileInteractor.updateUserProfilePicture(bmppath1x, bmppath2x, bmppath4x,
                        new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                            }
                        });
                // Runs after the three files exist, so every avatar size is made from the same
                // bitmap.
                ImageRecycler.recycle(bmp);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Clears the singleton and the login interactor, so a unique-id login on this object
     * afterwards reports -3000. The profile interactor is released but its field stays set.
     */
    public void release() {
        logger.debug("release()");
        loginInteractor = null;
        instance = null;
        if (profileInteractor != null) {
            profileInteractor.release();
        }
    }

    public void updateTopActivity(Activity activity) {
        topActivity = activity;
    }

    /**
     * Returns null while no user is logged in.
     */
    public String getMyUserId() {
        if (!SdkFactory.getBinderSdk().isLoggedIn()) {
            return null;
        }

        return SdkFactory.getBinderSdk().getUserId();
    }

    public String getCurrentToken() {
        return "";
    }

    private static final String EMPTY_STRING = "";

    /**
     * Checks the account first, then reports success at once if a user is already logged in,
     * without a new login. Only the unique-id and SSO access-token types start a login; other
     * types end without calling the listener.
     */
    public void doLogin(MXSDKConfig.MXAccount acct, SDKLoginListener listener) {
        logger.debug("doLogin(), account = " + acct);
        this.loginListener = listener;
        if (null == acct || null == acct.identityType) {
            if (loginListener != null) {
                loginListener.onUserLoginFailed(-1000,
                        "MXAccount or MXAccount.identityType is null!");
            }
            return;
        }

        if (SdkFactory.getBinderSdk().isLoggedIn()) {
            if (loginListener != null) {
                loginListener.onUserLoginSuccess();
            }
            return;
        }
        authLogin = false;
        switch (acct.identityType) {
            case IdentityUniqueId:
                loginWithUniqueId(acct);
                break;
            case IdentityTypeSSOAccessToken:
                if (TextUtils.isEmpty(acct.userIdentity)) {
                    if (listener != null) {
                        listener.onUserLoginFailed(0, "Empty access token");
                    }
                    break;
                } else {
                    loginWithAccessToken(acct.userIdentity);
                }
                break;
            // Other identity types end here, and the listener gets no callback.
            default:
                break;
        }
    }

    /**
     * Uses the stored app id, secret and org id, which are null if setClientInfo was never called.
     */
    private void loginWithUniqueId(MXSDKConfig.MXAccount acct) {
        logger.warn("doUniqueIdLogin acct=" + acct.toString());
        authLogin = false;
        if (loginInteractor == null) {
            if (loginListener != null) {
                loginListener.onUserLoginFailed(-3000,
                        "Login Interactor is null!");
            }
            return;
        }

        loginInteractor.loginWithOrgId(appId, appSecret, orgId, acct.userIdentity,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (loginListener != null) {
                            loginListener.onUserLoginSuccess();
                        }
                    }

                    @Override
                    public void onError(final int errCode, final String errMsg) {
                        if (loginListener != null) {
                            loginListener.onUserLoginFailed(errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * Reports 110 when no user is logged in. Otherwise, on the non-OAuth path, it logs out and
     * releases the shared profile interactor on success. Results go to the listener parameter
     * captured here, not to the unlinkListener field.
     */
    private void doUnlink(Context context, final SDKUnlinkListener listener) {
        logger.warn("doLogout(), mAuthLogin=" + authLogin);
        unlinkListener = listener;
        if (!SdkFactory.getBinderSdk().isLoggedIn()) {
            if (listener != null) {
                listener.onUnLinkedFailed(110, "Account not login!");
            }
            return;
        }

        if (authLogin) {
            logoutWithOAuth(context);
        } else {
            MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
            myProfileInteractor.logout(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    // Logout succeeded, so the shared profile interactor is released before the
                    // listener is told.
                    myProfileInteractor.release();
                    if (listener != null) {
                        listener.onUnlinkedSuccess();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (listener != null) {
                        listener.onUnLinkedFailed(errCode, errMsg);
                    }
                }
            });
        }
    }

    /**
     * user unlink account
     * @param context
     * @param listener
     */
    public void unlinkAccount(Context context, final SDKUnlinkListener listener) {
        logger.warn("unlinkAccount()");
        doUnlink(context, listener);
    }

    /**
     *
     * @return Return null if user has not login
     */
    public MXSDKConfig.MXAccount getCurrentAccount() {
        // Builds a fresh account from the current user: a non-null unique id gives
        // IdentityUniqueId, otherwise IdentityBelrazoId with the email. For example, unique id
        // "u1" yields identityType IdentityUniqueId and userIdentity "u1"; the avatar path is
        // filled only from the 4x picture.
        MXSDKConfig.MXAccount curAcct;
        if (!SdkFactory.getBinderSdk().isLoggedIn()) {
            curAcct = null;
        } else {
            MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
            curAcct = new MXSDKConfig.MXAccount();
            curAcct.isLinked = true;
            UserObject userObject = myProfileInteractor.getCurrentUser();
            if (userObject.getUniqueId() != null) {
                logger.warn("getCurrentAccount uniqueId");
                curAcct.identityType = MXSDKConfig.MXUserIdentityType.IdentityUniqueId;
                curAcct.userIdentity = userObject.getUniqueId();
            } else {
                curAcct.identityType = MXSDKConfig.MXUserIdentityType.IdentityBelrazoId;
                curAcct.userIdentity = userObject.getEmail();
            }
            curAcct.firstName = userObject.getFirstName();
            curAcct.lastName = userObject.getLastName();

            // set avatar path
            if (userObject.getPicture4x() != null) {
                curAcct.userAvatarPath = userObject.getPicture4x();
            }
            logger.warn("getCurrentAccount curAcct=" + curAcct.toString());
        }

        return curAcct;
    }

    /**
     * <p>
     *     register your push notification token to Belrazo Server.
     */
    public void registerGCMBelrazoNotification(String gcmAppRegId) {
        // The token is sent only when a user is logged in and it has text; otherwise it is
        // dropped, not kept for later.
        if (SdkFactory.getBinderSdk().isLoggedIn() && !TextUtils.isEmpty(gcmAppRegId)) {
            SdkFactory.getBinderSdk().updateDeviceToken(gcmAppRegId);
        }
    }

    /**
     * Always returns 0; the real result arrives through loginListener.
     */
    private int loginWithAccessToken(String accessToken) {

        logger.warn("doLoginWithAccessToken()");
        loginInteractor.loginWithAccessToken(accessToken, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (loginListener != null) {
                    loginListener.onUserLoginSuccess();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (loginListener != null) {
                    loginListener.onUserLoginFailed(errCode,errMsg);
                }
            }
        });
        return 0;
    }

    public String getServiceDomainName() {
        return "";
    }

    /**
     * Runs OAuthLogoutTask on AsyncTask; the context argument is not used.
     */
    private void logoutWithOAuth(Context context) {
        logger.warn("doLogoutWithOAuth(), mAuthLogin=" + authLogin);
        OAuthLogoutTask task = new OAuthLogoutTask();
        task.execute();
    }

    private class OAuthLogoutTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
