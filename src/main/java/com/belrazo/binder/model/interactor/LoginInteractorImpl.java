/*
 * Sends each login or registration as one JSON request through the shared SDK and reports the
 * outcome through an Interactor.Callback. Every request method follows the same path. It checks
 * that the SDK handle exists, then builds a request named LOGIN or REGISTER with a fresh random
 * request id and a type-specific set of data items. It sends the request, and the response
 * listener turns a SUCCESS code into onCompleted(null) and any other code into onError with the
 * response's error code and description. The only state is the SDK handle taken when the object is
 * built, and isLoggedIn asks that same handle.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginInteractorImpl implements LoginInteractor {

    private static final Logger logger = LoggerFactory.getLogger(LoginInteractorImpl.class);

    /**
     * Fetched once when the instance is created. If the factory returns null at that moment, every
     * request method and isLoggedIn throw IllegalStateException for the life of this object.
     */
    private MxBinderSdk sdk = SdkFactory.getBinderSdk();

    /**
     * Logs in with an email address and password. The passcode argument travels under the data key
     * password with type email, and the callback runs from the SDK's response listener, not from
     * this method itself.
     */
    @Override
    public void loginWithEmail(String email, String passcode, final Interactor.Callback<Void> callback) {
        // Fails before any request is built, so a missing SDK reaches the caller as an exception
        // rather than through the callback.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        // Each call gets its own random id, which the SDK hands back as the requestId argument of
        // onResponse; the listener here does not read it.
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "email");
        req.addDataItem("email", email);
        req.addDataItem("password", passcode);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("loginWithEmail(), response={}", response);
                // Only SUCCESS counts as completion, and any other code type is reported through
                // onError. A null callback is allowed; the outcome is then only logged.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same flow as the email login, but the request carries only a provider type and a single
     * token item, with no user id.
     */
    @Override
    public void loginWithFacebookToken(String facebookToken, final Interactor.Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "facebook");
        req.addDataItem("token", facebookToken);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * Another token login: the token goes under the key token exactly as in
     * loginWithFacebookToken, so only the type value tells the two requests apart.
     */
    @Override
    public void loginWithGoogleToken(String idToken, final Interactor.Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "google");
        req.addDataItem("token", idToken);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends the user id under user_id and the token under token, with type user_id.
     */
    @Override
    public void loginWithUserId(String userId, String userToken, final Interactor.Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "user_id");
        req.addDataItem("user_id", userId);
        req.addDataItem("token", userToken);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("loginWithUserId(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Logs in with an existing access token alone, sending type token and no user id.
     */
    @Override
    public void loginWithAccessToken(String accessToken, final Interactor.Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "token");
        req.addDataItem("token", accessToken);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("loginWithAccessToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends uid under user_id and the access token under token, the same two keys loginWithUserId
     * uses, differing only in the type value.
     */
    @Override
    public void loginWithWeibo(String uid, String accessToken, final Interactor.Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "weibo");
        req.addDataItem("user_id", uid);
        req.addDataItem("token", accessToken);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Like loginWithWeibo, with openId sent as user_id, plus a third item, oauth_consumer_key.
     */
    @Override
    public void loginWithQQ(String openId, String accessToken, String oauthConsumerKey, final Interactor.Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "Tencent");
        req.addDataItem("user_id", openId);
        req.addDataItem("token", accessToken);
        req.addDataItem("oauth_consumer_key", oauthConsumerKey);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Creates an account rather than logging in, so the request is named REGISTER and has no type
     * item. Success is reported with onCompleted(null), which carries no user data.
     */
    @Override
    public void register(String email, String firstName, String lastName, String passcode, String timezone, final Interactor.Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("REGISTER");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("email", email);
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("passcode", passcode);
        req.addDataItem("timezone", timezone);
        // The log line lists the email, names and timezone but leaves out the passcode.
        logger.info("register(), email={}, fn={}, ln={}, tz={}", email, firstName, lastName, timezone);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * This overload always throws UnsupportedOperationException and sends nothing. App-credential
     * logins go through loginWithUniqueId and loginWithOrgId instead.
     */
    @Override
    public void loginWithEmail(String appId, String appSecret, String email, String password,
                               Interactor.Callback<Void> callback) {
        throw new UnsupportedOperationException("The login model is deprecated!");
    }

    /**
     * Delegates with a null org id, so the request built by loginWithOrgId carries no org_id item.
     */
    @Override
    public void loginWithUniqueId(String appId, String appSecret, String uniqueId, Interactor.Callback<Void> callback) {
        loginWithOrgId(appId, appSecret, null, uniqueId, callback);
    }

    /**
     * Client-credential login: appId and appSecret go under client_id and secret, and uniqueId
     * under unique_id, with type client.
     */
    @Override
    public void loginWithOrgId(String appId, String appSecret, String orgId, String uniqueId,
                               final Interactor.Callback<Void> callback) {

        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "client");
        req.addDataItem("client_id", appId);
        req.addDataItem("secret", appSecret);
        req.addDataItem("unique_id", uniqueId);
        // StringUtils.isEmpty is true for both null and the empty string, so org_id is added only
        // when it has at least one character. For example, orgId "" and orgId null produce the
        // same request.
        if (!StringUtils.isEmpty(orgId)) {
            req.addDataItem("org_id", orgId);
        }
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("loginWithOrgId(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Answers directly from the SDK's own state and sends no request. It throws the same way as
     * the request methods when the SDK handle is missing.
     */
    @Override
    public boolean isLoggedIn() {
        if (sdk == null) {
            throw new IllegalStateException("SDK cannot be null");
        }
        return sdk.isLoggedIn();
    }
}
