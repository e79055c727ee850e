/*
 * Implements the SDK facade over a core engine: init creates the core, hands it the config and
 * opens subscriptions for connection state, user state, group state and storage status, while
 * cleanup cancels them and drops the core. Requests are JSON objects keyed by a request id.
 * sendRequest registers a per-request callback that delivers the reply once the core reports the
 * request done, while sendLongRequest routes every reply for an id through this object's
 * onResponse to the OnSubscribeListener stored for that id. Connection and user state are cached
 * in fields and pushed to registered listeners, and network changes arrive as Observer updates
 * from NetworkNotifier. Calls made before init or after cleanup find no core and mostly return
 * early or return defaults.
 */
package com.belrazo.isdk.impl;

import android.os.Bundle;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.MxBinderSdkCore;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Acts as the public SDK, as the core listener for every long request (see onResponse), and as an
 * Observer of network type changes, so one instance holds all SDK state between init and cleanup.
 */
public class MxBinderSdkImpl implements MxBinderSdk, MxBinderSdkCore.OnCoreResponseListener, Observer {
    private static final String TAG = MxBinderSdkImpl.class.getSimpleName();

    /**
     * Stands in for the user id in temp folder paths while no user id is known, for example before
     * the user state subscription has reported a user.
     */
    public static final String ANONYMOUS_USER = "anonymous";
    // tmp files are stored under <cachePath>/<userId>/tmp/
    private static final String RESOURCES = "resources";
    private static final String TMP_RESOURCES = "tmp";

    /**
     * Created on the first init and set back to null by cleanup; most methods check it for null
     * and return early or return a default, which is how calls outside the init to cleanup window
     * are handled.
     */
    private MxBinderSdkCore mISDKCore;

    private String mDataRootFolder;

    /**
     * Last connection state reported by the core; reset to NONE by cleanup and updated by every
     * connection state reply.
     */
    private ConnectionState mConntionState = ConnectionState.NONE;

    /**
     * Starts as WIFI, so isNetworkAvailable returns true until NetworkNotifier reports a different
     * type.
     */
    private NetworkType mNetworkType = NetworkType.WIFI; // Default is WIfI connection.

    /**
     * Starts as null; subscribeUserStateUpdate sets it to NONE after its first send if no reply
     * has set it yet, and cleanup resets it to NONE.
     */
    private UserState mMyState; // User state
    private String mSelfUserId;

    /**
     * Event listeners are only added and removed here; cleanup does not clear this list, unlike
     * the three collections below.
     */
    private ArrayList<OnEventsListener> mListeners = new ArrayList<MxBinderSdk.OnEventsListener>();
    private ArrayList<OnUserStateListener> mUserStateListeners = new ArrayList<MxBinderSdk.OnUserStateListener>();
    private ArrayList<OnConnectionStateListener> mConnectionStateListeners = new ArrayList<MxBinderSdk.OnConnectionStateListener>();
    /**
     * Maps a long request id to the subscriber that receives its synchronous result (onExecute)
     * and later replies (onResponse); the first listener registered for an id is kept.
     */
    private HashMap<String, OnSubscribeListener> mLongRequestListeners = new HashMap<String, OnSubscribeListener>();

    /**
     * Per binder flag kept only in this object; binders with no entry count as notifications on.
     */
    private Map<String, Boolean> mSendNotifications = new HashMap<String, Boolean>();

    /**
     * Ids of the two subscriptions opened with anonymous core listeners in init; cleanup
     * unregisters those core listeners by these ids.
     */
    private String mUserStateRequestId;
    private String mConnectionStateRequestId;
    /**
     * Set true at the very end of init and false by cleanup, so cleanup runs its teardown once per
     * successful init and a second cleanup only logs a warning.
     */
    private boolean mIsValid = false;

    // The log level, default is DEBUG
    private LogLevel mLogLevel = LogLevel.DEBUG;

    /**
     * Creates the core only if none exists yet and gives it the current log level before its own
     * init, so a level chosen through setLogLevel before init still takes effect.
     */
    @Override
    public void init(BinderSdkConfig config) {
        Log.w(TAG, "init config=" + config);
        if (mISDKCore == null) {
            mISDKCore = new MxBinderSdkCoreWrapper();
            mISDKCore.setLogLevel(mLogLevel.getValue());

        }

        // The boolean result is only logged; the subscriptions below run whatever it returns.
        boolean bRet = mISDKCore.init(config.appPackageName,
                config.appName,
                config.cachePath,
                config.domainUrl,
                config.domainWss,
                config.isCrossDCEnable,
                config.domainResourceURL_CN,
                config.domainResourceURL_US,
                config.isLongConnectionPushNotificationOff,
                config.isSubscriptionDataOff,
                config.domainEmail);

        mDataRootFolder = config.cachePath;

        Log.d(TAG, "init(), bRet=" + bRet);
        Log.d(TAG, "init(), mDataRootFolder=" + mDataRootFolder);

        // Registers for network type changes; cleanup removes this observer again.
        NetworkNotifier.getInstance().addObserver(this);

        // Subscribe once the SDK is initialized
        subscribeConnectionStates();
        // The subscriptions call mISDKCore directly or through sendLongRequest, so they must run
        // after the core exists and has been initialised.
        subscribeUserStateUpdate();
        subscribeGroupState();
        subscribeStorageStatus();

        // Marked valid only after every subscription has been opened.
        mIsValid = true;
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup() mIsValid=" + mIsValid);
        // Guards against cleanup before init or a repeated cleanup.
        if (!mIsValid) {
            Log.w(TAG, "cleanup() SDK is invalid state!");
            return;
        }

        if (mISDKCore != null) {

            // The unsubscribe helpers send requests through mISDKCore, so they must run before the
            // core is cleaned up and set to null below.
            unsubscribeNotification();
            unsubscribeGroupState();
            unsubscribeStorageStatus();

            // Removes the anonymous core listeners opened by subscribeConnectionStates and
            // subscribeUserStateUpdate; no unsubscribe request is sent for those two.
            if (mConnectionStateRequestId != null) {
                mISDKCore.unregisterOnResponseListener(mConnectionStateRequestId);
            }

            if (mUserStateRequestId != null) {
                mISDKCore.unregisterOnResponseListener(mUserStateRequestId);
            }

            mISDKCore.cleanup();
            mISDKCore = null;
        }

        mUserStateListeners.clear();
        mConnectionStateListeners.clear();
        mLongRequestListeners.clear();
        mSendNotifications.clear();

        // Stops network updates from reaching this instance; the update method also checks for a
        // null core in case a notification arrives after cleanup.
        NetworkNotifier.getInstance().deleteObserver(this);

        mIsValid = false;
        mConntionState = ConnectionState.NONE;
        mMyState = UserState.NONE;
        Log.d(TAG, "cleanup() end");
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof NetworkType) {
            Log.d(TAG, "update(), network type: " + data);
            setNetworkType((NetworkType) data);
            if (mISDKCore != null) {
                mISDKCore.setReachabilityNetworkStatus(((NetworkType) data).getCode());
            }
        }
    }

    @Override
    public String getUserId() {
        // Set from the user_id field of ONLINE and OFFLINE user state replies; it is not cleared
        // when a later reply maps to NONE.
        return mSelfUserId;
    }

    @Override
    public UserState getUserState() {
        return mMyState;
    }

    @Override
    public ConnectionState getConnectionState() {
        return mConntionState;
    }

    @Override
    public boolean isNetworkAvailable() {
        // True for every network type except NONE, including the initial WIFI default.
        return mNetworkType != NetworkType.NONE;
    }

    @Override
    public boolean isLoggedIn() {
        // A known user counts as logged in whether online or offline; NONE and the initial null
        // both give false.
        return mMyState == UserState.OFFLINE || mMyState == UserState.ONLINE;
    }


   @Override
    public void setLogger(ILogger log) {
        Log.setLogger(log);
    }

    /**
     * Stores the level for the next core creation and applies it at once when a core already
     * exists.
     */
    @Override
    public void setLogLevel(LogLevel level) {
        Log.d(TAG, "setLogLevel to level=" + level + " mISDKCore=" + mISDKCore);
        mLogLevel = level;
        // set the logger level
        if (mISDKCore != null) {
            mISDKCore.setLogLevel(mLogLevel.getValue());
        }
    }

    @Override
    public void addEventListener(OnEventsListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeEventListener(OnEventsListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void addUserStateListener(OnUserStateListener listener) {
        // The new listener is told the current state straight away; before init has run that state
        // is still null.
        if (listener != null) {
            mUserStateListeners.add(listener);
            listener.onUserStateChanged(mMyState);
        }
    }

    @Override
    public void removeUserStateListener(OnUserStateListener listener) {
        if (listener != null) {
            mUserStateListeners.remove(listener);
        }
    }

    @Override
    public void addConnectionStateListener(OnConnectionStateListener listener) {
        // The new listener receives the cached connection state immediately, which is NONE until
        // the core reports one.
        if (listener != null) {
            mConnectionStateListeners.add(listener);
            listener.onConnectionStateChanged(mConntionState);
        }
    }

    @Override
    public void removeConnectionStateListener(OnConnectionStateListener listener) {
        if (listener != null) {
            mConnectionStateListeners.remove(listener);
        }
    }

    @Override
    public String getResourceTempFolder() {
        // Builds cachePath, user id and tmp as nested folders, adding a separator after cachePath
        // only when it lacks one. For example cachePath "/data/cache" with no user id gives
        // "/data/cache/anonymous/tmp/", and "/data/cache/" gives the same result.
        String userId = TextUtils.isEmpty(getUserId()) ? ANONYMOUS_USER : getUserId();
        StringBuffer dir = new StringBuffer();

        dir.append(mDataRootFolder);

        if (!mDataRootFolder.endsWith(File.separator)) {
            dir.append(File.separator);
        }

        dir.append(userId);
        dir.append(File.separator);

        dir.append(TMP_RESOURCES);
        dir.append(File.separator);
        File file = new File(dir.toString());
        // Creates the folder chain on demand so callers can write into the returned path; the
        // returned string always ends with a separator.
        if (!file.exists()) {
            file.mkdirs();
        }

        return dir.toString();
    }

    @Override
    public void uploadCrashReport(String filePath) {

        // The request is built before the core check, so a null core only shows up as an error log
        // and nothing is sent.
        if (filePath == null) {
            Log.w(TAG, "<filePath> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPLOAD_CRASH_REPORT_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("crash_file", filePath);

        Log.d(TAG, "uploadCrashReport(), req=" + req);

        if (mISDKCore == null) {
            Log.e(TAG, "uploadCrashReport->Invalid SDK!");
            return;
        }
        mISDKCore.sendRequest(req.toString(), req.getRequestId());
    }

    @Override
    public void updateDeviceToken(String token) {
        Log.d(TAG, "updateDeviceToken(), token=" + token);
        // Builds and logs the request even when no core exists; the send is skipped in that case
        // and no callback reports it.
        JsonRequest req = new JsonRequest("UPDATE_DEVICE_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("device_token", token);

        Log.d(TAG, "updateDeviceToken(), req=" + req);

        if (mISDKCore == null) {
            Log.e(TAG, "updateDeviceToken->Invalid SDK!");
            return;
        }
        mISDKCore.sendRequest(req.toString(), req.getRequestId());
    }

    @Override
    public void sendRequest(final JsonRequest request, final OnResponseListener listener) {
        if (mISDKCore == null) {
            Log.e(TAG, "sendRequest->Invalid SDK!");
            return;
        }

        // LOGIN requests are left out of the debug log so their contents are not written out.
        if (!"LOGIN".equals(request.getType())) {
            Log.d(TAG, "sendRequest request=" + request);
        }

        // Registered before sending so that replies the core reports asynchronously for this id
        // are caught; the callback unregisters itself as soon as a done reply arrives.
        mISDKCore.registerOnResponseListener(request.getRequestId(), new MxBinderSdkCore.OnCoreResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                JsonResponse jsonResponse = new JsonResponse(response);
                if (jsonResponse.isRequestDone()) {
                    mISDKCore.unregisterOnResponseListener(requestId);
                    if (listener != null) {
                        listener.onResponse(jsonResponse, requestId);
                    }
                } else if (jsonResponse.isRequestPending() && listener != null && request.isReportProgress()) {
                    listener.onResponse(jsonResponse, request.getRequestId());
                }
                Log.w(TAG, "sendRequest, Pending Response!");
            }
        });
        // The core may already give a final answer synchronously; in that case the callback is
        // unregistered and the caller gets the result here, with no asynchronous reply needed.
        MxBinderSdkCore.CoreRequestResult ret = mISDKCore.sendRequest(request.toString(), request.getRequestId());
        Log.d(TAG, "sendRequest ret=" + ret.getCode());
        // Wraps the synchronous result code and body in the same JsonResponse type the
        // asynchronous path uses, so both paths are checked with isRequestDone and
        // isRequestPending.
        JsonResponse response = new JsonResponse(ret.getCode().getValue(), ret.getResponse());
        if (response.isRequestDone()) {
            mISDKCore.unregisterOnResponseListener(request.getRequestId());
            if (listener != null) {
                listener.onResponse(response, request.getRequestId());
            }
        } else if (response.isRequestPending() && listener != null && request.isReportProgress()) {
            listener.onResponse(response, request.getRequestId());
        }
        Log.w(TAG, "sendRequest, Pending Response!");
    }

    @Override
    public void sendLongRequest(JsonRequest request) {
        // Requires a core; unlike sendRequest it takes no listener, because replies are matched to
        // mLongRequestListeners by request id.
        if (mISDKCore == null) {
            Log.e(TAG, "sendLongRequest invalid SDK or listener");
            return;
        }

        Log.d(TAG, "sendLongRequest request=" + request);
        // Marks the request as a subscription and registers this object as its core listener, so
        // every later reply goes through onResponse below.
        request.setSubscribe(true);
        mISDKCore.registerOnResponseListener(request.getRequestId(), this);

        MxBinderSdkCore.CoreRequestResult ret = mISDKCore.sendRequest(request.toString(), request.getRequestId());

        // The synchronous result goes to onExecute only if registerSubscribeListener was called
        // for this id before sending, which is why the subscribe helpers register first and send
        // second.
        OnSubscribeListener listener = mLongRequestListeners.get(request.getRequestId());
        if (listener != null) {
            listener.onExecute(new JsonResponse(ret.getResponse()), request.getRequestId());
        }
        Log.d(TAG, "sendLongRequest ret=" + ret.getCode());
    }

    @Override
    public void unregisterLongRequest(JsonRequest request) {
        // The local listener is dropped before the request is sent, so nothing sent back for this
        // id reaches the old subscriber; the result code is only logged.
        Log.d(TAG, "unregisterLongRequest requestId=" + request.getRequestId());
        unregisterSubscribeListener(request.getRequestId());

        if (mISDKCore != null) {
            MxBinderSdkCore.CoreRequestResult ret = mISDKCore.sendRequest(request.toString(), request.getRequestId());
            if (ret.getCode() == MxBinderSdkCore.CoreRetCode.RET_PENDING) {

            }
            Log.d(TAG, "unregisterLongRequest ret=" + ret.getCode());
        }
    }

    @Override
    public void registerSubscribeListener(String requestId, OnSubscribeListener listener) {
        Log.d(TAG, "registerSubscribeListener requestId=" + requestId + " listener=" + listener);
        // A second registration for an id that already has a listener is ignored, keeping the
        // first one.
        if (mLongRequestListeners.get(requestId) == null) {
            mLongRequestListeners.put(requestId, listener);
        }
    }

    @Override
    public void unregisterSubscribeListener(String requestId) {
        Log.d(TAG, "unregisterLongRequest requestId=" + requestId);
        // Both the core registration and the map entry are removed only when a core exists;
        // without a core the map entry stays.
        if (mISDKCore != null) {
            mISDKCore.unregisterOnResponseListener(requestId);
            mLongRequestListeners.remove(requestId);
        }
    }

    @Override
    public boolean getPropertyBoolValue(String objectId, String itemId, String propertyName) {
        // Without a core these getters return fixed defaults: false, null, or -1 for the long and
        // int versions.
        return mISDKCore == null ? false : mISDKCore.getPropertyBoolValue(objectId, itemId, propertyName);
    }

    @Override
    public String getPropertyStringValue(String objectId, String itemId, String propertyName) {
        return mISDKCore == null ? null : mISDKCore.getPropertyStringValue(objectId, itemId, propertyName);
    }

    @Override
    public long getPropertyLongValue(String objectId, String itemId, String propertyName) {
        return mISDKCore == null ? -1 : mISDKCore.getPropertyLongValue(objectId, itemId, propertyName);
    }

    @Override
    public int getPropertyIntValue(String objectId, String itemId, String propertyName) {
        return mISDKCore == null ? -1 : mISDKCore.getPropertyIntValue(objectId, itemId, propertyName);
    }

    @Override
    public boolean isSendNotificationOff(String binderId) {
        // Binder ids never set here, including null, read as false.
        Boolean off = mSendNotifications.get(binderId);
        return off != null ? off.booleanValue() : false;
    }

    @Override
    public void setSendNotificationOff(String binderId, boolean off) {
        mSendNotifications.put(binderId, off);
    }

    /* Inner Impl - OnCoreResponseListener, dispatches long request responses */
    @Override
    public void onResponse(String response, String requestId) {
        JsonResponse jsonResponse = new JsonResponse(response);

        OnSubscribeListener listener = mLongRequestListeners.get(requestId);
        if (listener != null) {
            listener.onResponse(jsonResponse, requestId);
        }
    }

    private void subscribeUserStateUpdate() {
        Log.d(TAG, "subscribeUserStateUpdate");
        JsonRequest req = new JsonRequest("SUBSCRIBE_USER_STATE");
        // A fresh id per init; it is kept so cleanup can unregister this core listener.
        mUserStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(mUserStateRequestId);
        req.setSubscribe(true);

        mISDKCore.registerOnResponseListener(req.getRequestId(), new MxBinderSdkCore.OnCoreResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                JsonResponse jsonResponse = new JsonResponse(response);
                // Any state other than the two known strings maps to NONE, and the user id is
                // updated only for ONLINE and OFFLINE.
                String strUserState = jsonResponse.getDatas().stringValueWithKey("state");
                Log.d(TAG, "strUserState=" + strUserState);

                UserState userState = UserState.NONE;
                JsonResponseData data = jsonResponse.getDatas();
                if ("USER_STATE_ONLINE".equals(strUserState)) {
                    userState = UserState.ONLINE;
                    mSelfUserId = data.stringValueWithKey("user_id");
                } else if ("USER_STATE_OFFLINE".equals(strUserState)) {
                    userState = UserState.OFFLINE;
                    mSelfUserId = data.stringValueWithKey("user_id");
                }

                Log.d(TAG, "subscribeUserStateUpdate onResponse userState" + userState);

                // Listeners are notified only when the mapped state differs from the cached one,
                // so repeated identical replies cause no callbacks.
                if ((mMyState != userState)) {
                    mMyState = userState;
                    notifyUserStateChanged();
                }
            }
        });

        mISDKCore.sendRequest(req.toString(), req.getRequestId());

        // Runs only while no state has ever been set, such as the first init when no reply arrived
        // during the send; after a cleanup the state is already NONE and this is skipped.
        if (mMyState == null) {
            mMyState = UserState.NONE;
            notifyUserStateChanged();
        }
    }

    private void subscribeConnectionStates() {
        Log.d(TAG, "subscribeConnectionStates");
        JsonRequest req = new JsonRequest("SUBSCIBE_NETWORK_STATE");
        // Kept so cleanup can unregister this core listener.
        mConnectionStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(mConnectionStateRequestId);
        req.setSubscribe(true);

        mISDKCore.registerOnResponseListener(req.getRequestId(), new MxBinderSdkCore.OnCoreResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                Log.w(TAG, "onResponse response=" + response);
                JsonResponse jsonResponse = new JsonResponse(response);
                String strConnState = jsonResponse.getDatas().stringValueWithKey("state");

                ConnectionState connState = ConnectionState.NONE;
                // Unrecognised state strings map to NONE.
                switch (strConnState) {
                    case "NETWORK_STATE_CONNECTED":
                        connState = ConnectionState.CONNECTED;
                        break;
                    case "NETWORK_STATE_RECONNECTING":
                        connState = ConnectionState.RECONNECTING;
                        break;
                    case "NETWORK_STATE_DISCONNECTED":
                        connState = ConnectionState.DISCONNECTED;
                        break;
                    default:
                        connState = ConnectionState.NONE;
                        break;
                }
                // Unlike user state, every reply updates the cache and notifies all connection
                // listeners, even when the state is unchanged.
                mConntionState = connState;
                Log.w(TAG, "subscribeConnectionStates onReponse userState" + connState);
                notifyConnectStateChanged();
            }
        });

        MxBinderSdkCore.CoreRequestResult ret = mISDKCore.sendRequest(req.toString(), mConnectionStateRequestId);
        if (ret.getCode() == MxBinderSdkCore.CoreRetCode.RET_PENDING) {
        }
    }

    /* For UI items update */
    private void notifyUserStateChanged() {
        // Sends the cached mMyState rather than a parameter, so callers update the field first.
        for (OnUserStateListener listener : mUserStateListeners) {
            listener.onUserStateChanged(mMyState);
        }
    }

    private void notifyConnectStateChanged() {
        // Reads mConntionState at call time, so it must be assigned before this runs.
        for (OnConnectionStateListener l : mConnectionStateListeners) {
            l.onConnectionStateChanged(mConntionState);
        }
    }

    private void setNetworkType(NetworkType type) {
        Log.w(TAG, "setNetworkType() type=" + type);
        mNetworkType = type;
    }

    /**
     * Non-empty while a push notification subscription is open; subscribeNotification uses it to
     * refuse a second subscription.
     */
    private String mNotificationRequestId;
    @Override
    public void setOnNotificationListener(OnNotificationListener onNotificationListener) {
        // Setting null keeps any open subscription, but the callback below checks the field and
        // then delivers nothing.
        mOnNotificationListener = onNotificationListener;
        if (onNotificationListener != null) {
            subscribeNotification();
        }
    }

    private void subscribeNotification() {
        Log.w(TAG, "subscribeNotification()");

        // Only one notification subscription may be open at a time; unsubscribeNotification clears
        // the id so a new one can be made.
        if (!TextUtils.isEmpty(mNotificationRequestId)) {
            Log.w(TAG, "Notification already subscribed, please clean up first!");
            return;
        }
        JsonRequest req = new JsonRequest("SUBSCIBE_GCM_PUSH_NOTIFICATION");
        mNotificationRequestId = UUID.randomUUID().toString();
        req.setRequestId(mNotificationRequestId);
        req.setSubscribe(true);

        // Registered before sendLongRequest so the map entry exists when the synchronous result
        // and later pushes are dispatched; the synchronous result is ignored by onExecute.
        registerSubscribeListener(mNotificationRequestId, new OnSubscribeListener() {

            @Override
            public void onExecute(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Replies with no data are skipped.
                if (mOnNotificationListener != null) {

                    JsonResponseData data = response.getDatas();
                    if (data == null) {
                        return;
                    }
                    // Copies only the keys present in the reply into the Bundle, so missing fields
                    // are absent rather than null. page_sequence and feed_sequence are stored as
                    // longs and every other key as a string.
                    Bundle payload = new Bundle();
                    if (data.hasKey("sequence")) {
                        payload.putString("sequence", data.stringValueWithKey("sequence"));
                    }
                    if (data.hasKey("body")) {
                        payload.putString("body", data.stringValueWithKey("body"));
                    }
                    if (data.hasKey("action_loc_key")) {
                        payload.putString("action_loc_key", data.stringValueWithKey("action_loc_key"));
                    }
                    if (data.hasKey("loc_key")) {
                        payload.putString("loc_key", data.stringValueWithKey("loc_key"));
                    }
                    if (data.hasKey("arg1")) {
                        payload.putString("arg1", data.stringValueWithKey("arg1"));
                    }
                    if (data.hasKey("arg2")) {
                        payload.putString("arg2", data.stringValueWithKey("arg2"));
                    }
                    if (data.hasKey("arg3")) {
                        payload.putString("arg3", data.stringValueWithKey("arg3"));
                    }
                    if (data.hasKey("arg4")) {
                        payload.putString("arg4", data.stringValueWithKey("arg4"));
                    }
                    if (data.hasKey("badge")) {
                        payload.putString("badge", data.stringValueWithKey("badge"));
                    }
                    if (data.hasKey("sound")) {
                        payload.putString("sound", data.stringValueWithKey("sound"));
                    }
                    if (data.hasKey("session_key")) {
                        payload.putString("session_key", data.stringValueWithKey("session_key"));
                    }
                    if (data.hasKey("board_id")) {
                        payload.putString("board_id", data.stringValueWithKey("board_id"));
                    }
                    if (data.hasKey("page_sequence")) {
                        payload.putLong("page_sequence", data.longValueWithKey("page_sequence"));
                    }
                    if (data.hasKey("feed_sequence")) {
                        payload.putLong("feed_sequence", data.longValueWithKey("feed_sequence"));
                    }
                    if (data.hasKey("user_id")) {
                        payload.putString("user_id", data.stringValueWithKey("user_id"));
                    }
                    if (data.hasKey("belrazo")) {
                        payload.putString("belrazo", data.stringValueWithKey("belrazo"));
                    }
                    if (data.hasKey("id")) {
                        payload.putString("id", data.stringValueWithKey("id"));
                    }

                    Log.d(TAG, "onNotification(), payload = " + payload);
                    mOnNotificationListener.onNotification(payload);
                }
            }
        });

        sendLongRequest(req);
    }

    private void unsubscribeNotification() {
        Log.w(TAG, "unsubscribeNotification(), mNotificationRequestId = " + mNotificationRequestId);

        if (!TextUtils.isEmpty(mNotificationRequestId)) {
            // Reuses the subscription's request id so the unsubscribe request carries the same id
            // as the subscription it ends; no reply listener is given.
            JsonRequest req = new JsonRequest("UNSUBSCIBE_GCM_PUSH_NOTIFICATION");
            req.setRequestId(mNotificationRequestId);
            sendRequest(req, null);
            // Removes both the core registration and the subscriber for that id, then clears the
            // id so subscribeNotification can run again.
            unregisterSubscribeListener(mNotificationRequestId);
            mNotificationRequestId = null;
        }
    }

    private String mGroupStateRequestId;
    private void subscribeGroupState() {
        Log.w(TAG, "subscribeGroupState()");
        JsonRequest req = new JsonRequest("SUBSCRIBE_GROUP_STATE");
        // A fresh id per init, kept so unsubscribeGroupState can end this subscription.
        mGroupStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(mGroupStateRequestId);
        req.setSubscribe(true);

        registerSubscribeListener(mGroupStateRequestId, new OnSubscribeListener() {

            @Override
            public void onExecute(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Only successful replies that carry data reach the org listener, which receives
                // org_id and org_name; other replies are ignored.
                if (response.isRequestSuccess()) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String orgId = data.stringValueWithKey("org_id");
                        String orgName = data.stringValueWithKey("org_name");
                        if (mOnUserOrgStateListener != null) {
                            mOnUserOrgStateListener.onUserOrgStateChanged(orgId, orgName);
                        }
                    }
                }
            }
        });

        sendLongRequest(req);
    }

    private void unsubscribeGroupState() {
        Log.w(TAG, "unsubscribeGroupState(), mGroupStateRequestId = " + mGroupStateRequestId);

        if (!TextUtils.isEmpty(mGroupStateRequestId)) {
            // Sent with the subscription's id, then the id's listeners are removed and the stored
            // id cleared.
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_GROUP_STATE");
            req.setRequestId(mGroupStateRequestId);
            sendRequest(req, null);
            unregisterSubscribeListener(mGroupStateRequestId);
            mGroupStateRequestId = null;
        }
    }

    private String mStorageRequestId;
    private void subscribeStorageStatus() {
        Log.w(TAG, "subscribeStorageStatus()");
        JsonRequest req = new JsonRequest("SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
        // Kept so unsubscribeStorageStatus can send the matching unsubscribe request.
        mStorageRequestId = UUID.randomUUID().toString();
        req.setRequestId(mStorageRequestId);
        req.setSubscribe(true);

        registerSubscribeListener(mStorageRequestId, new OnSubscribeListener() {

            @Override
            public void onExecute(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Only ERROR replies are examined, and only the two known error_type values lead
                // to a callback; any other error is ignored.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String errorType = data.stringValueWithKey("error_type");
                        int detailCode = data.intValueWithKey("detail_code");
                        String message = data.stringValueWithKey("message");
                        if ("EXCEET_CLOUD_STORAGE_LIMITATION".equals(errorType)) {
                            if (mOnStorageUsageListener != null) {
                                mOnStorageUsageListener.onResourceUploadExceedSizeLimitation(detailCode, message);
                            }
                        } else if ("EXCEED_MONTHLY_UPLOAD_LIMITATION".equals(errorType)) {
                            // The monthly limit case passes a Bundle with the limit details, while
                            // the storage size case passes only detail_code and message.
                            Bundle bundle = new Bundle();
                            bundle.putInt("detail_code", detailCode);
                            bundle.putString("message", message);
                            bundle.putBoolean("is_org", data.boolValueWithKey("is_org"));
                            bundle.putString("org_name", data.stringValueWithKey("org_name"));
                            bundle.putLong("monthly_upload_current", data.longValueWithKey("monthly_upload_current"));
                            bundle.putLong("monthly_upload_max", data.longValueWithKey("monthly_upload_max"));
                            if (mOnStorageUsageListener != null) {
                                mOnStorageUsageListener.onResourceUploadExceedMonthlyLimitation(bundle);
                            }
                        }
                    }
                }
            }
        });

        sendLongRequest(req);
    }

    private void unsubscribeStorageStatus() {
        Log.w(TAG, "unsubscribeStorageStatus(), mStorageRequestId = " + mStorageRequestId);

        if (!TextUtils.isEmpty(mStorageRequestId)) {
            // Sends the unsubscribe request under the subscription's id and clears the stored id;
            // unlike the other unsubscribe helpers it does not call unregisterSubscribeListener.
            JsonRequest req = new JsonRequest("UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
            req.setRequestId(mStorageRequestId);
            sendRequest(req, null);
            mStorageRequestId = null;
        }
    }

    /**
     * Plain fields read by the subscription callbacks at reply time, so they can be set before or
     * after init; a null value makes the callbacks skip delivery.
     */
    private OnNotificationListener mOnNotificationListener;
    private OnStorageUsageListener mOnStorageUsageListener;
    private OnUserOrgStateListener mOnUserOrgStateListener;
    @Override
    public void setOnStorageUsageListener(OnStorageUsageListener onStorageUsageListener) {
        mOnStorageUsageListener = onStorageUsageListener;
    }

    @Override
    public void setOnUserOrgStateListener(OnUserOrgStateListener onUserOrgStateListener) {
        mOnUserOrgStateListener = onUserOrgStateListener;
    }
}
