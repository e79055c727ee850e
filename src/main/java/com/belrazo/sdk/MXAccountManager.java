package com.belrazo.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The host app's entry to the SDK: createInstance starts it (ApplicationDelegate.initialize), and
 * setupUser links the host's user to a chat account (LOGIN by client id and unique id, or by
 * access token) through {@link MXSdkLoginManager}; unlinkAccount logs out.
 */
public class MXAccountManager {
    private static final Logger logger = LoggerFactory.getLogger(MXAccountManager.class);

    public interface MXAccountLinkListener {
        void onLinkAccountDone(boolean success);
    }

    public interface MXAccountUnlinkListener {
        void onUnlinkAccountDone(MXSDKConfig.MXUserInfo userInfo);
    }

    private static MXAccountManager instance;

    private final Context context;
    private final String clientId;
    private final String clientSecret;
    private MXSDKConfig.MXUserInfo userInfo;

    private MXAccountManager(Context context, String clientId, String clientSecret) {
        // The application context is kept so the static instance never holds on to a passed
        // Activity.
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public static MXAccountManager getInstance() {
        return instance;
    }

    /**
     * Starts the SDK once for the application; later calls keep the first client. The servers
     * (sandbox or not) are those of the application delegate's BizServerFactory.
     */
    public static MXAccountManager createInstance(Context context, String clientId, String clientSecret, boolean sandbox)
            throws MXSDKException.InvalidParameter {
        // Parameters are checked on every call, so bad arguments throw even when an instance
        // already exists.
        if (context == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            throw new MXSDKException.InvalidParameter();
        }
        if (instance == null) {
            instance = new MXAccountManager(context, clientId, clientSecret);
            ApplicationDelegate.getInstance().initialize((Application) context.getApplicationContext());
            MXSdkLoginManager.createInstance(instance.context);
        }
        return instance;
    }

    Context getContext() {
        return context;
    }

    public boolean isInitialized() {
        return ApplicationDelegate.isInitialized();
    }

    public boolean isLinked() {
        return SdkFactory.getBinderSdk().isLoggedIn();
    }

    public void setupUser(MXSDKConfig.MXUserInfo info, MXSDKConfig.MXProfileInfo profile, String orgId, String deviceToken,
            MXAccountLinkListener listener) {
        setupUser(info, profile, orgId, deviceToken, listener, 0);
    }

    /**
     * Logs the user in; on success the profile and device token are sent. With a timeout above 0
     * the listener hears false when no answer came in time, and only once either way.
     */
    public void setupUser(MXSDKConfig.MXUserInfo info, final MXSDKConfig.MXProfileInfo profile, String orgId,
            final String deviceToken, final MXAccountLinkListener listener, int timeoutSecond) {
        logger.debug("setupUser(), info={}", info);
        // One-element array so the timeout runnable and the login callbacks can share the flag;
        // whichever sets it first decides the listener's result, and the others stay silent.
        final boolean[] answered = {false};
        final MXSdkLoginManager loginManager = MXSdkLoginManager.getInstance();
        // A null user, or a login manager not yet created by createInstance, reports false at once
        // on the calling thread.
        if (info == null || loginManager == null) {
            if (listener != null) {
                listener.onLinkAccountDone(false);
            }
            return;
        }
        // Stored before the login answers; unlinkAccount hands this user back to its listener.
        userInfo = info;
        MXSDKConfig.MXAccount account = new MXSDKConfig.MXAccount();
        account.userIdentity = info.userIdentity;
        account.identityType = info.identityType;
        loginManager.setClientInfo(clientId, clientSecret, orgId, null);
        if (timeoutSecond > 0) {
            // The timeout is not removed when login answers first; it runs later and finds the
            // flag already set.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!answered[0]) {
                        answered[0] = true;
                        if (listener != null) {
                            listener.onLinkAccountDone(false);
                        }
                    }
                }
            }, timeoutSecond * 1000L);
        }
        loginManager.doLogin(account, new MXSdkLoginManager.SDKLoginListener() {
            @Override
            public void onUserLoginSuccess() {
                // The profile and device token are sent even when the timeout already told the
                // listener false, since the login did happen.
                loginManager.updateUserProfile(profile);
                loginManager.registerGCMBelrazoNotification(deviceToken);
                if (!answered[0]) {
                    answered[0] = true;
                    if (listener != null) {
                        listener.onLinkAccountDone(true);
                    }
                }
            }

            @Override
            public void onUserLoginFailed(int errorCode, String msg) {
                logger.warn("setupUser() failed, code={}, msg={}", errorCode, msg);
                if (!answered[0]) {
                    answered[0] = true;
                    if (listener != null) {
                        listener.onLinkAccountDone(false);
                    }
                }
            }
        });
    }

    public void updateDeviceToken(String deviceToken) {
        if (MXSdkLoginManager.getInstance() != null) {
            MXSdkLoginManager.getInstance().registerGCMBelrazoNotification(deviceToken);
        }
    }

    /**
     * False when no user is linked; the update itself goes on in the background.
     */
    public boolean updateUserProfile(MXSDKConfig.MXProfileInfo profile) {
        if (!isLinked() || MXSdkLoginManager.getInstance() == null) {
            return false;
        }
        MXSdkLoginManager.getInstance().updateUserProfile(profile);
        return true;
    }

    public void unlinkAccount(final MXAccountUnlinkListener listener) {
        // Captured first so the listener still gets the old user after a successful unlink clears
        // the field.
        final MXSDKConfig.MXUserInfo info = userInfo;
        if (MXSdkLoginManager.getInstance() == null) {
            // Without a login manager the listener is called at once, on the calling thread.
            if (listener != null) {
                listener.onUnlinkAccountDone(info);
            }
            return;
        }
        MXSdkLoginManager.getInstance().unlinkAccount(context, new MXSdkLoginManager.SDKUnlinkListener() {
            @Override
            public void onUnlinkedSuccess() {
                userInfo = null;
                if (listener != null) {
                    listener.onUnlinkAccountDone(info);
                }
            }

            @Override
            public void onUnLinkedFailed(int errorCode, String errorString) {
                // On failure the field is kept, and the listener gets the same call as on success.
                logger.warn("unlinkAccount() failed, code={}, msg={}", errorCode, errorString);
                if (listener != null) {
                    listener.onUnlinkAccountDone(info);
                }
            }
        });
    }

    /**
     * The linked account, or an unlinked one when no user is logged in.
     */
    public MXSDKConfig.MXAccount getUserInfo() {
        MXSDKConfig.MXAccount account = MXSdkLoginManager.getInstance() == null ? null
                : MXSdkLoginManager.getInstance().getCurrentAccount();
        // An empty account rather than null, so callers need no null check.
        return account == null ? new MXSDKConfig.MXAccount() : account;
    }

    public String getMyUserID() {
        return MXSdkLoginManager.getInstance() == null ? null : MXSdkLoginManager.getInstance().getMyUserId();
    }

    /**
     * The access token the core gave the linked user; null when none is linked.
     */
    public String getMyToken() {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        if (!sdk.isLoggedIn()) {
            return null;
        }
        return sdk.getPropertyStringValue(sdk.getUserId(), null, "access_token");
    }
}
