/*
 * Implements MeetClient by driving an MxBinderSdk. A connect call stores credentials, builds and
 * initializes the SDK, and sends a LOGIN request by token or by client id; a session can then be
 * joined once the SDK reports the user ONLINE. loginState guards against overlapping connects and
 * follows the login response, while connectionState and userState mirror SDK listener events and
 * decide whether joinSession may proceed and which error it reports. At most one MxSessionProvider
 * exists, and it is cleared when a join fails, when the session ends, or when the client is
 * cleaned up. disconnect sends LOGOUT and then tears everything down.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.SessionProvider;
import com.belrazo.meetsdk.error.InternalErrors;
import com.belrazo.meetsdk.error.SessionErrorImp;

import java.io.File;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MxClientImpl extends MeetClient {

    /**
     * None accepts a new connect; Logining is set while LOGIN is in flight or after the user
     * dropped offline; Logined follows a successful login or an ONLINE report.
     */
    private enum LoginState {
        None,
        Initialing,
        Logining,
        Logined
    }

    /**
     * Uses MeetClient's simple name, so log lines from this class appear under that tag.
     */
    private final static String TAG = MeetClient.class.getSimpleName();

    private MxBinderSdk binderSdk;
    private BinderSdkConfig binderSdkConfig;
    /**
     * Updated only by the SDK connection listener; joinSession reads it to choose between a
     * connection error and a not-logged-in error.
     */
    private MxBinderSdk.ConnectionState connectionState = MxBinderSdk.ConnectionState.DISCONNECTED;
    /**
     * Updated by the SDK user-state listener; isOnline, and therefore joinSession, requires it to
     * be ONLINE.
     */
    private MxBinderSdk.UserState userState = MxBinderSdk.UserState.NONE;
    private String clientId;
    private String uniqueId;
    private String clientSecret;
    private String domainUrl;
    private String orgId;
    private String accessToken;
    private LoginState loginState = LoginState.None;
    private OnClientEventListener clientEventListener;
    private MxSessionProvider sessionProvider;
    /**
     * Set by each connect call; initBinderSdk and getCachePath dereference it, so a connect must
     * run before either of them.
     */
    private Context context = null;

    public void initWithContext(Context context) {
        this.context = context;
    }

    @Override
    public void setOnClientEventListener(OnClientEventListener listener) {
        clientEventListener = listener;
    }

    @Override
    public void connectWithAccessToken(Context appContext, String accessToken, String domainUrl, final ApiCallback<Boolean> callback) {
        Log.w(TAG, "connectWithAccessToken CurrentSDK Version=" + getVersion());
        // Any state other than None, including a login still in flight, rejects a second connect
        // with the same SessionErrorImp error; without a callback, the error is only logged.
        if (loginState != LoginState.None) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(84));
            }else {
                Log.e(TAG,"connectWithAccessToken, error="+SessionErrorImp.getError(84));
            }
            return;
        }

        initWithContext(appContext);

        // Nulling the SDK forces initBinderSdk to build and initialize a new one and log in,
        // instead of reusing an existing instance.
        binderSdk = null;
        this.accessToken = accessToken;
        this.domainUrl = domainUrl;

        initBinderSdk(callback);
    }

    @Override
    public void connectWithUniqueId(Context appContext, String clientId, String clientSecret, String orgId, String uniqueId, String domainUrl, ApiCallback<Boolean> callback) {
        Log.w(TAG, "connectWithUniqueId CurrentSDK Version=" + getVersion());
        if (loginState != LoginState.None) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(84));
            }else {
                Log.e(TAG,"connectWithUniqueId, error="+SessionErrorImp.getError(84));
            }
            return;
        }

        initWithContext(appContext);

        binderSdk = null;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.orgId = orgId;
        this.domainUrl = domainUrl;
        this.uniqueId = uniqueId;
        // Clearing a token left over from an earlier connect makes login take the unique-id path.
        this.accessToken = null;

        initBinderSdk(callback);
    }


    /**
     * Unlike the other connect methods, this skips the loginState check; with a non-null SDK,
     * initBinderSdk treats the client as already logged in and completes immediately with true.
     */
    public void connectWithBinderSdk(Context context, MxBinderSdk binderSdk, ApiCallback<Boolean> callback) {
        Log.w(TAG, "connectWithBinderSdk binderSdk=" + binderSdk + " callback=" + callback);
        initWithContext(context);
        this.binderSdk = binderSdk;
        initBinderSdk(callback);
    }

    @Override
    public void disconnect(final ApiCallback<Boolean> callback) {
        Log.w(TAG, "disconnect callback=" + callback);
        // Without an SDK the call does nothing, and the callback is never invoked.
        if (binderSdk != null) {
            // The caller's callback receives true on success, not the null that logout reports.
            logout(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean response) {
                    if (callback != null) {
                        callback.onCompleted(true);
                    }

                    Log.w(TAG, "disconnect logout successfully!");

                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }else {
                        Log.e(TAG,"disconnect onFailed error="+error);
                    }
                }
            });

            // Runs right after LOGOUT is sent, without waiting for the response, so local state
            // and the SDK are torn down while the reply is still pending.
            cleanup();
        }
    }

    /**
     * Resets all three state fields to their initial values so a new connect is accepted, and
     * releases the session provider before the SDK it was built on.
     */
    public void cleanup(){
        Log.w(TAG, "cleanup");
        loginState = LoginState.None;
        connectionState = MxBinderSdk.ConnectionState.DISCONNECTED;
        userState = MxBinderSdk.UserState.NONE;

        resetSessionProvider();
        if (binderSdk != null) {
            binderSdk.cleanup();
            binderSdk = null;
        }
    }

    @Override
    public SessionProvider getSessionProvider() {
        // Null until joinSession creates a provider, and null again once that provider is reset.
        if (sessionProvider == null) {
            Log.w(TAG, "getSession mSessionProvider isn't initialized, please call joinSession firstly!");
        }
        return sessionProvider;
    }

    @Override
    public boolean isConnected() {
        return isOnline();
    }

    @Override
    public void joinSession(final SessionProvider.SessionConfig config, final SessionProvider.OnSessionEventListener eventsListener, SessionProvider.OnRosterEventsListener rosterEventsListener, final ApiCallback<Void> callback) throws Exception {
        Log.w(TAG, "joinSession config= " + config);
        // Misuse is thrown as an exception, whereas a client that is not online is reported
        // through the callback.
        if(callback == null || eventsListener == null){
            throw new Exception("Invalid parameter: callback isn't set!");
        }

        if (sessionProvider != null) {
            throw new Exception("You already join the session, call getSessionProvider to continue.");
        }

        // Two cases when not online: if the connection itself is not CONNECTED, the error is a
        // server-connection failure; if it is connected but the user is not ONLINE, the error is
        // not-logged-in.
        if (!isOnline()) {
            if(connectionState != MxBinderSdk.ConnectionState.CONNECTED){
                callback.onFailed(SessionErrorImp.getError(InternalErrors.ERR_CLIENT_FAIL_CONN_SERVER,"Client doesn't connect to Server!"));
            }else {
                callback.onFailed(SessionErrorImp.getError(InternalErrors.ERR_CLIENT_NOT_LOGIN, "Client doesn't login to Server"));
            }
            return;
        }

        // The provider is stored before joining, so the guard above rejects a second join while
        // this one is pending.
        sessionProvider = new MxSessionProviderImpl(context, binderSdk);
        sessionProvider.joinSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String response) {

                onSessionJoined(response);

            }

            private void onSessionJoined(String result) {
                callback.onCompleted(null);
            }


            @Override
            public void onFailed(SessionError error) {
                // Dropping the provider on failure lets the caller call joinSession again.
                resetSessionProvider();
                callback.onFailed(error);
            }
        }, eventsListener, rosterEventsListener);

        // When the session ends, the provider is cleaned up and cleared, which is what allows a
        // later join.
        sessionProvider.setOnLifeCycleEventListener(new MxSessionProvider.OnLifeCycleEventListener() {
            @Override
            public void onSessionEnded() {
                resetSessionProvider();
            }
        });
    }

    /**
     * Same flow as the SessionConfig overload, except that it passes an MxSessionConfig to the
     * provider's matching joinSession.
     */
    public void joinSession(final MxSessionProvider.MxSessionConfig config, final SessionProvider.OnSessionEventListener eventsListener, SessionProvider.OnRosterEventsListener rosterEventsListener, final ApiCallback<Void> callback) throws Exception {
        Log.w(TAG, "joinSession config= " + config);
        if(callback == null || eventsListener == null){
            throw new Exception("Invalid parameter: callback isn't set!");
        }

        if (sessionProvider != null) {
            throw new Exception("You already join the session, call getSessionProvider to continue.");
        }

        if (!isOnline()) {
            if(connectionState != MxBinderSdk.ConnectionState.CONNECTED){
                callback.onFailed(SessionErrorImp.getError(InternalErrors.ERR_CLIENT_FAIL_CONN_SERVER,"Client doesn't connect to Server!"));
            }else {
                callback.onFailed(SessionErrorImp.getError(InternalErrors.ERR_CLIENT_NOT_LOGIN, "Client doesn't login to Server"));
            }
            return;

        }

        sessionProvider = new MxSessionProviderImpl(context, binderSdk);
        sessionProvider.joinSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String response) {

                onSessionJoined(response);

            }

            private void onSessionJoined(String result) {
                callback.onCompleted(null);
            }


            @Override
            public void onFailed(SessionError error) {
                resetSessionProvider();
                callback.onFailed(error);
            }
        }, eventsListener, rosterEventsListener);

        sessionProvider.setOnLifeCycleEventListener(new MxSessionProvider.OnLifeCycleEventListener() {
            @Override
            public void onSessionEnded() {
                resetSessionProvider();
            }
        });
    }

    public boolean isOnline() {
        return userState == MxBinderSdk.UserState.ONLINE;
    }

    @Override
    public String getVersion() {
        // The version numbers are fixed in code, so this always yields 3.0.1.
        return String.format("%d.%d.%d", 3, 0, 1);
    }

    private void initBinderSdk(final ApiCallback<Boolean> callback) {
        Log.w(TAG, "initBinderSdk callback=" + callback);

        // True only when a new SDK is built here; an SDK supplied by the caller is treated as
        // already initialized and logged in.
        boolean needInitlizeSdk = false;

        if (binderSdk == null) {
            binderSdk = SdkFactory.getBinderSdk();
            binderSdkConfig = new BinderSdkConfig();
            binderSdkConfig.appName = context.getApplicationInfo().processName;
            binderSdkConfig.appPackageName = context.getPackageName();
            // domainUrl is taken without a scheme; the same host yields both the HTTPS endpoint
            // and the WSS endpoint.
            binderSdkConfig.domainUrl = "https://" + domainUrl;
            binderSdkConfig.domainWss = "wss://" + domainUrl;
            binderSdkConfig.cachePath = getCachePath();
            needInitlizeSdk = true;
        }

        // Listeners are attached before init and login, and on every call, including for a
        // caller-supplied SDK.
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState) {
                MxClientImpl.this.connectionState = connectionState;
                Log.w(TAG, "onConnectionStateChanged state=" + connectionState);
            }
        });

        binderSdk.addUserStateListener(new MxBinderSdk.OnUserStateListener() {
            @Override
            public void onUserStateChanged(MxBinderSdk.UserState state) {
                Log.w(TAG, "onUserStateChanged state=" + state);
                // A null state is ignored, so userState never becomes null.
                if (state == null) {
                    return;
                }
                userState = state;
                // Every ONLINE report notifies onConnected, including after a reconnect, and
                // promotes Logining to Logined, which also covers recovery after an OFFLINE drop.
                if (userState == MxBinderSdk.UserState.ONLINE) {
                    if (loginState == LoginState.Logining) {
                        loginState = LoginState.Logined;
                    }
                    if (clientEventListener != null) {
                        clientEventListener.onConnected(MxClientImpl.this);
                    }
                } else if (MxClientImpl.this.loginState == LoginState.Logined) {
                    // OFFLINE moves back to Logining, so the next ONLINE promotes the client to
                    // Logined again; any other state counts as a logout and returns to None, which
                    // accepts a fresh connect.
                    if (state == MxBinderSdk.UserState.OFFLINE) {
                        if (clientEventListener != null) {
                            clientEventListener.onDisconnected(MxClientImpl.this, SessionErrorImp.getError(InternalErrors.ERR_CLIENT_OFFLINE, "User Offline"));
                        }
                        loginState = LoginState.Logining;
                    } else {
                        if (clientEventListener != null) {
                            clientEventListener.onDisconnected(MxClientImpl.this, SessionErrorImp.getError(InternalErrors.ERR_CLIENT_NOT_LOGIN, "User Logout"));
                        }
                        loginState = LoginState.None;
                    }
                }

            }
        });

        if (needInitlizeSdk) {
            binderSdk.init(binderSdkConfig);
            binderSdk.setLogger(new ILogger() {
                @Override
                public void d(String tag, String content) {
                    Log.d(tag, content);
                }

                @Override
                public void w(String tag, String content) {
                    Log.w(tag, content);
                }

                @Override
                public void e(String tag, String content) {
                    Log.e(tag, content);
                }
            });
            login(callback);
        } else {
            // A reused SDK skips the LOGIN request entirely.
            loginState = LoginState.Logined;
            if (callback != null) {
                callback.onCompleted(true);
            }
        }
    }

    private void login(ApiCallback<Boolean> callback) {
        // A non-empty token takes precedence; otherwise the stored client id, secret and unique id
        // are sent.
        if (!TextUtils.isEmpty(accessToken)) {
            loginWithAccessToken(callback);
        } else {
            loginWithUniqueId(callback);
        }
    }

    private void loginWithUniqueId(final ApiCallback<Boolean> callback) {

        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        // Set before sending, so a connect arriving while the request is pending is rejected.
        loginState = LoginState.Logining;
        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "client");
        req.addDataItem("client_id", clientId);
        req.addDataItem("secret", clientSecret);
        req.addDataItem("unique_id", uniqueId);
        // org_id is sent only when it is non-empty; both null and empty omit the field.
        if (!StringUtils.isEmpty(orgId)) {
            req.addDataItem("org_id", orgId);
        }

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String sn) {
                Log.w("loginWithOrgId()", "response={}" + response);

                // Success marks the client Logined even if the user-state listener has not yet
                // reported ONLINE, and joinSession still waits on userState; failure returns to
                // None so a connect can be tried again.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    loginState = LoginState.Logined;
                    // The callback may be null, so it is checked before use.
                    if (callback != null) {
                        callback.onCompleted(true);
                    }
                } else {
                    loginState = LoginState.None;
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response));
                    }
                }
            }
        });
    }

    private void loginWithAccessToken(final ApiCallback<Boolean> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        loginState = LoginState.Logining;
        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "token");
        req.addDataItem("token", accessToken);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String sn) {
                Log.w("loginWithOrgId()", "response={}" + response);

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    loginState = LoginState.Logined;
                    if (callback != null) {
                        callback.onCompleted(true);
                    }
                } else {
                    loginState = LoginState.None;
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response));
                    }
                }
            }
        });
    }

    private String getCachePath() {
        File root;
        // Prefers app-specific external storage and falls back to internal files when it is
        // unavailable; in both cases the cache lives in a binder.data subfolder.
        if(context.getExternalFilesDir(null) == null) {
            root = new File(context.getFilesDir(), "binder.data");
        }else {
            root = new File(context.getExternalFilesDir(null), "binder.data");
        }

        if (!root.exists()) {
            root.mkdirs();
        }
        Log.w(TAG, "getOrCreateCacheFolder cachePath=" + root.getAbsolutePath());

        return root.getAbsolutePath();
    }

    private void logout(final ApiCallback<Boolean> callback) {
        Log.w(TAG, "logout start");
        String sn = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("LOGOUT");
        request.setRequestId(sn);

        // Uses binderSdk without a null check, relying on disconnect having checked it first.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String sn) {
                Log.w(TAG, "logout->onReponse response=" + jsonResponse);

                JsonResponse.ResponseCodeType code = jsonResponse.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Success reports null as the result value.
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(jsonResponse));
                    }else {
                        Log.e(TAG,"logout error="+jsonResponse);
                    }
                }
            }
        });
    }

    /**
     * Cleans up the provider before clearing the field, and does nothing when no provider exists.
     */
    private void resetSessionProvider() {
        Log.w(TAG, "resetSessionProvider");

        if (sessionProvider != null) {
            sessionProvider.cleanup();
            sessionProvider = null;
        }
    }


}
