/*
 * Wraps a single MXAccountManager and exposes its account operations through this SDK's own types.
 * BTSDKConfig user, profile and identity values are converted to their MXSDKConfig counterparts on
 * the way in and back again on the way out. A static block registers this package's activity
 * classes with Navigator when the class is loaded, before any instance exists. Callers must run
 * one of the createInstance methods first, which stores the instance in a static field that
 * getInstance returns. Every other method delegates to the wrapped manager, wrapping BT listeners
 * in MX listeners that forward the results.
 */
package com.obvivex.betalksdk;

import android.content.Context;
import android.util.Log;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXSDKConfig;
import com.belrazo.sdk.MXSDKException;
import com.obvivex.betalksdk.activity.BinderActivity;
import com.obvivex.betalksdk.activity.BinderSearchActivity;
import com.obvivex.betalksdk.activity.FileBrowserActivity;
import com.obvivex.betalksdk.activity.InviteActivity;
import com.obvivex.betalksdk.activity.LiveMeetActivity;
import com.obvivex.betalksdk.activity.MeetRingActivity;
import com.obvivex.betalksdk.activity.MultiImagePickerActivity;
import com.obvivex.betalksdk.activity.PagerActivity;
import com.obvivex.betalksdk.activity.StackActivity;
import com.obvivex.betalksdk.activity.WebClipActivity;
import com.obvivex.betalksdk.activity.WebNoteActivity;

public class BTAccountManager {

    private static final String TAG = BTAccountManager.class.getSimpleName();
    /**
     * Shared instance, null until createInstance succeeds; each successful createInstance call
     * replaces it.
     */
    private static BTAccountManager mAccountManager;
    private MXAccountManager mMXAccountManager;

    static {
        // Runs once at class load, so each Navigator key points at this package's activity before
        // any account method can be reached.
        Navigator.putActivity(Navigator.BINDER_ACTIVITY, BinderActivity.class);
        Navigator.putActivity(Navigator.BINDER_SEARCH_ACTIVITY, BinderSearchActivity.class);
        Navigator.putActivity(Navigator.FILE_BROWSER_ACTIVITY, FileBrowserActivity.class);
        Navigator.putActivity(Navigator.INVITE_ACTIVITY, InviteActivity.class);
        Navigator.putActivity(Navigator.LIVE_MEET_ACTIVITY, LiveMeetActivity.class);
        Navigator.putActivity(Navigator.MEET_RING_ACTIVITY, MeetRingActivity.class);
        Navigator.putActivity(Navigator.MULTI_IMAGE_PICKER_ACTIVITY, MultiImagePickerActivity.class);
        Navigator.putActivity(Navigator.PAGER_ACTIVITY, PagerActivity.class);
        Navigator.putActivity(Navigator.STACK_ACTIVITY, StackActivity.class);
        Navigator.putActivity(Navigator.WEB_CLIP_ACTIVITY, WebClipActivity.class);
        Navigator.putActivity(Navigator.WEB_NOTE_ACTIVITY, WebNoteActivity.class);
    };

    private BTAccountManager(MXAccountManager accountManager) {
        mMXAccountManager = accountManager;
    }

    /**
     * Maps the public identity enum to the MX one; any other value, including null, is logged and
     * yields null, and that null is then handed on to MX as the identity type.
     */
    private MXSDKConfig.MXUserIdentityType convertIdentityType(BTSDKConfig.UserIdentityType type) {
        if (type == BTSDKConfig.UserIdentityType.IdentityUniqueId) {
            return MXSDKConfig.MXUserIdentityType.IdentityUniqueId;
        } else if (type == BTSDKConfig.UserIdentityType.IdentityTypeSSOAccessToken) {
            return MXSDKConfig.MXUserIdentityType.IdentityTypeSSOAccessToken;
        } else {
            Log.e(TAG, "Unsupported identityType: " + type);
            return null;
        }
    }

    /**
     * Requires a non-null userInfo, since its fields are read directly.
     */
    private MXSDKConfig.MXUserInfo convertUserInfo(BTSDKConfig.UserInfo userInfo) {
        return new MXSDKConfig.MXUserInfo(userInfo.userIdentity, convertIdentityType(userInfo.identityType));
    }

    /**
     * The MX constructor takes only the path, so the bitmap is copied across afterwards and both
     * avatar forms reach the wrapped manager.
     */
    private MXSDKConfig.MXProfileInfo convertProfileInfo(BTSDKConfig.ProfileInfo profile) {
        MXSDKConfig.MXProfileInfo info = new MXSDKConfig.MXProfileInfo(profile.firstName, profile.lastName, profile.avatarPath);
        info.avatarBitmap = profile.avatarBitmap;
        return info;
    }

    /**
     * Reverse of the mapping above, chosen by the MX parameter type; an unknown or null type is
     * logged and becomes null.
     */
    private BTSDKConfig.UserIdentityType convertIdentityType(MXSDKConfig.MXUserIdentityType type) {
        if (type == MXSDKConfig.MXUserIdentityType.IdentityUniqueId) {
            return BTSDKConfig.UserIdentityType.IdentityUniqueId;
        } else if (type == MXSDKConfig.MXUserIdentityType.IdentityTypeSSOAccessToken) {
            return BTSDKConfig.UserIdentityType.IdentityTypeSSOAccessToken;
        } else {
            Log.e(TAG, "Unsupported identityType: " + type);
            return null;
        }
    }

    private BTSDKConfig.UserInfo convertUserInfo(MXSDKConfig.MXUserInfo userInfo) {
        return new BTSDKConfig.UserInfo(userInfo.userIdentity, convertIdentityType(userInfo.identityType));
    }

    private BTSDKConfig.ProfileInfo convertProfileInfo(MXSDKConfig.MXProfileInfo profile) {
        BTSDKConfig.ProfileInfo info = new BTSDKConfig.ProfileInfo(profile.firstName, profile.lastName, profile.avatarPath);
        info.avatarBitmap = profile.avatarBitmap;
        return info;
    }

    /**
     * Forwards the timeout unchanged to the MX call; unlike the overload below, the wrapper calls
     * listener without a null check, so a listener is required here.
     */
    public void setupUser(BTSDKConfig.UserInfo info, BTSDKConfig.ProfileInfo profile, String orgId, String deviceToken, final AccountLinkListener listener, int timeoutSecond) {
        mMXAccountManager.setupUser(convertUserInfo(info), convertProfileInfo(profile), orgId, deviceToken, new MXAccountManager.MXAccountLinkListener() {
            @Override
            public void onLinkAccountDone(boolean success) {
                listener.onLinkAccountDone(success);
            }
        }, timeoutSecond);
    }

    /**
     * Takes no timeout argument; a null listener is allowed, and the link result is then dropped.
     */
    public void setupUser(BTSDKConfig.UserInfo info, BTSDKConfig.ProfileInfo profile, String orgId, String deviceToken, final AccountLinkListener listener) {
        mMXAccountManager.setupUser(convertUserInfo(info), convertProfileInfo(profile), orgId, deviceToken, new MXAccountManager.MXAccountLinkListener() {
            @Override
            public void onLinkAccountDone(boolean success) {
                if (listener != null) {
                    listener.onLinkAccountDone(success);
                }
            }
        });
    }

    public void updateDeviceToken(String newDeviceToken) {
        mMXAccountManager.updateDeviceToken(newDeviceToken);
    }

    /**
     * Returns whatever the wrapped manager reports for the converted profile.
     */
    public boolean updateUserProfile(BTSDKConfig.ProfileInfo profile) {
        return mMXAccountManager.updateUserProfile(convertProfileInfo(profile));
    }

    /**
     * The MX callback delivers MX user info, which is converted back to the public UserInfo before
     * the listener sees it; with a null listener the result is ignored.
     */
    public void unlinkAccount(final AccountUnlinkListener listener) {
        mMXAccountManager.unlinkAccount(new MXAccountManager.MXAccountUnlinkListener() {
            @Override
            public void onUnlinkAccountDone(MXSDKConfig.MXUserInfo userInfo) {
                if (listener != null) {
                    listener.onUnlinkAccountDone(convertUserInfo(userInfo));
                }
            }
        });
    }

    public boolean isLinked() {
        return mMXAccountManager.isLinked();
    }

    public boolean isInitialized() {
        return mMXAccountManager.isInitialized();
    }

    /**
     * Builds a fresh Account on each call by copying field by field from the MX account, so
     * changes to the returned object do not reach the wrapped manager; the identity type goes
     * through the reverse mapping and may come back null.
     */
    public BTSDKConfig.Account getUserInfo() {
        BTSDKConfig.Account account = new BTSDKConfig.Account();
        MXSDKConfig.MXAccount mxaccount = mMXAccountManager.getUserInfo();
        account.firstName = mxaccount.firstName;
        account.lastName = mxaccount.lastName;
        account.identityType = convertIdentityType(mxaccount.identityType);
        account.isLinked = mxaccount.isLinked;
        account.userAvatarPath = mxaccount.userAvatarPath;
        account.userIdentity = mxaccount.userIdentity;
        return account;
    }

    public String getMyUserID() {
        return mMXAccountManager.getMyUserID();
    }

    public String getMyToken() {
        return mMXAccountManager.getMyToken();
    }

    /**
     * Sets up BTSDKConstant with the release flag before creating the wrapped manager. If MX
     * rejects the parameters, its InvalidParameter is rethrown as the SDK's own without the cause.
     * The assignment is then skipped and any previous shared instance stays in place, though the
     * constant setup has already run.
     */
    public static BTAccountManager createInstance(Context context, String clientId, String clientSecret, boolean sandbox, boolean bReleaseVersion) throws BTSDKException.InvalidParameter {
        try {
            BTSDKConstant.getInstance().init(bReleaseVersion);
            mAccountManager = new BTAccountManager(MXAccountManager.createInstance(context, clientId, clientSecret, sandbox));
        } catch (MXSDKException.InvalidParameter e) {
            throw new BTSDKException.InvalidParameter();
        }
        return mAccountManager;
    }

    /**
     * Same as above, but leaves BTSDKConstant untouched.
     */
    public static BTAccountManager createInstance(Context context, String clientId, String clientSecret, boolean sandbox) throws BTSDKException.InvalidParameter {
        try {
            mAccountManager = new BTAccountManager(MXAccountManager.createInstance(context, clientId, clientSecret, sandbox));
        } catch (MXSDKException.InvalidParameter e) {
            throw new BTSDKException.InvalidParameter();
        }
        return mAccountManager;
    }

    /**
     * Returns null until a createInstance call has succeeded.
     */
    public static BTAccountManager getInstance() {
        return mAccountManager;
    }

    public interface AccountInitializeListener {
        public void onInitializeAccountDone(boolean success);
    }

    public interface AccountLinkListener {
        void onLinkAccountDone(boolean success);
    }

    public interface AccountUnlinkListener {
        void onUnlinkAccountDone(BTSDKConfig.UserInfo info);
    }
}
