/*
 * Keeps the signed-in user's profile and organisation state in step with the server through one
 * lazily created shared instance. Each update or action method builds a JSON request tagged with a
 * fresh random request id, sends it through the SDK, and maps the response code to the caller's
 * callback: success gives onCompleted, anything else gives onError with the server's code and
 * description. Construction opens a long-lived user subscription, and handleUserEvent fans its
 * pushed events out to the registered profile listeners. Organisation join and create calls that
 * succeed before an org id is known park their callback in a pending list, which the next org
 * change event drains. The organisation and level getters read live SDK properties rather than
 * cached fields.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyProfileInteractorImpl implements MyProfileInteractor {

    private final static Logger logger = LoggerFactory.getLogger(MyProfileInteractorImpl.class);

    /**
     * Shared instance; release() sets it back to null, so the next getInstance() builds a new
     * object with a fresh subscription and whatever user id the SDK reports at that moment.
     */
    private static MyProfileInteractor instance;

    /**
     * Field initialisers run before the constructor body, so the SDK is already available when the
     * constructor reads the user id and subscribes.
     */
    private MxBinderSdk sdk = SdkFactory.getBinderSdk();

    /**
     * Carries only the object id captured at construction, and every request that targets
     * currentUser.getObjectId() uses that id, even if the SDK later reports a different user.
     */
    private UserObject currentUser;

    /**
     * Holds callbacks from org accept and create calls that succeeded while no org id was known
     * yet; they are completed and cleared on the next org change event, and entries may be null.
     */
    private List<Callback<Void>> orgCallbacks = new ArrayList<Interactor.Callback<Void>>();

    /**
     * Profile listeners notified from pushed user events, kept free of duplicates by
     * addMyProfileCallback.
     */
    private List<OnMyProfileCallback> callbacks;

    /**
     * Id of the active user subscription, used both to route pushed events and to cancel them;
     * null when not subscribed.
     */
    private String subscribeRequestId;

    private MyProfileInteractorImpl() {
        this.currentUser = new UserObject();
        this.currentUser.setObjectId(sdk.getUserId());
        // The listener list must exist before subscribeUserEvents() runs, because the
        // subscription's handler delivers events into it.
        this.callbacks = new ArrayList<OnMyProfileCallback>();
        subscribeUserEvents();
    }

    /**
     * Creates the instance on first use under the class lock, re-checking inside the lock so two
     * callers racing past the outer check do not both construct one and open two subscriptions.
     */
    public static MyProfileInteractor getInstance() {
        if (null == instance) {
            synchronized (MyProfileInteractorImpl.class) {
                if (null == instance) {
                    instance = new MyProfileInteractorImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void addMyProfileCallback(OnMyProfileCallback callback) {
        // Listeners are compared with equals, so adding the same one twice still yields one
        // notification per event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeMyProfileCallback(OnMyProfileCallback callback) {
        // Removing a listener that was never added does nothing.
        callbacks.remove(callback);
    }

    @Override
    public void release() {
        // Listeners are dropped and the subscription cancelled before the static reference is
        // cleared, so a later getInstance() creates a new object that subscribes again.
        callbacks.clear();
        unsubscribeUserEvents();
        instance = null;
    }

    @Override
    public void updateUserInfo(String firstName, String lastName, String phone, final Callback<Void> callback) {
        // All three fields are added whatever their values, and the request targets the user id
        // captured at construction; a null callback makes the call fire-and-forget.
        JsonRequest jsonRequest = new JsonRequest("UPDATE_ME");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.setObjectId(currentUser.getObjectId());
        jsonRequest.addDataItem("first_name", firstName);
        jsonRequest.addDataItem("last_name", lastName);
        jsonRequest.addDataItem("phone_number", phone);

        logger.info("updateUserInfo(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                // Any code other than SUCCESS goes to onError with the server's error code and
                // description, and the other request methods here repeat the same mapping.
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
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

    @Override
    public void updateUserEmail(String email, final Callback<Void> callback) {
        // StringUtils.isEmpty is true for null and for "", so both throw here before anything is
        // sent, while a blank string such as " " passes.
        if (StringUtils.isEmpty(email)) {
            throw new IllegalArgumentException("<email> must not be null!");
        }

        JsonRequest jsonRequest = new JsonRequest("UPDATE_ME_EMAIL");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.setObjectId(currentUser.getObjectId());
        jsonRequest.addDataItem("email", email);

        logger.info("updateUserEmail(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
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

    @Override
    public void updateUserProfilePicture(String path160, String path320, String path640, final Callback<Void> callback) {
        JsonRequest jsonRequest = new JsonRequest("UPDATE_ME_UPDATE_THUMBNAIL");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.setObjectId(currentUser.getObjectId());
        // The three paths go to three thumbnail keys: path160 becomes thumbnail_path, path320
        // thumbnail2x_path and path640 thumbnail4x_path.
        jsonRequest.addDataItem("thumbnail_path", path160);
        jsonRequest.addDataItem("thumbnail2x_path", path320);
        jsonRequest.addDataItem("thumbnail4x_path", path640);

        logger.info("updateUserProfilePicture(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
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

    @Override
    public void clearUserProfilePicture(final Callback<Void> callback) {
        // Carries only the user id and no data items; resendEmailConfirmation builds its request
        // the same way.
        JsonRequest jsonRequest = new JsonRequest("UPDATE_ME_CLEAR_THUMBNAIL");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.setObjectId(currentUser.getObjectId());

        logger.info("clearUserProfilePicture(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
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

    @Override
    public void resendEmailConfirmation(final Callback<Void> callback) {
        JsonRequest jsonRequest = new JsonRequest("RESEND_VERIFY_EMAIL");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.setObjectId(currentUser.getObjectId());

        logger.info("resendEmailConfirmation(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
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

    @Override
    public void acceptOrgInvitation(String groupId, final Callback<Void> callback) {
        // An empty group id is only logged, and the method returns without sending anything and
        // without calling the callback.
        if (StringUtils.isEmpty(groupId)) {
            logger.warn("acceptOrgInvitation(), <groupId> cannot be empty!");
            return;
        }

        JsonRequest jsonRequest = new JsonRequest("GROUP_ACCEPT");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        // The org id is attached as the object id only when one is known, so a user without an org
        // sends the request with no object id; getOrgId() reads the SDK property again on every
        // call.
        if (StringUtils.isNotEmpty(getOrgId())) {
            jsonRequest.setObjectId(getOrgId());
        }
        jsonRequest.addDataItem("id", groupId);

        logger.info("acceptOrgInvitation(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The org id is re-read when the response arrives rather than reusing the
                    // value seen when the request was built, so an id that appeared in the
                    // meantime completes the call at once.
                    if (StringUtils.isNotEmpty(getOrgId())) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        // completed once the org subscription change event arrives
                        orgCallbacks.add(callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void declineOrgInvitation(String groupId, final Callback<Void> callback) {
        // Same guard and object id rule as acceptOrgInvitation, but success completes at once and
        // never waits for an org change event.
        if (StringUtils.isEmpty(groupId)) {
            logger.warn("declineOrgInvitation(), <groupId> cannot be empty!");
            return;
        }

        JsonRequest jsonRequest = new JsonRequest("GROUP_DECLINE");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getOrgId())) {
            jsonRequest.setObjectId(getOrgId());
        }
        jsonRequest.addDataItem("id", groupId);

        logger.info("declineOrgInvitation(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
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

    @Override
    public void inviteOrgMembers(InviteesVO invitees, final Callback<Void> callback) {
        // A null invitees object is logged and dropped without calling the callback.
        if (invitees == null) {
            logger.warn("inviteOrgMembers(), <invitees> cannot be null!");
            return;
        }

        JsonRequest jsonRequest = new JsonRequest("GROUP_ADD_MEMBER");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getOrgId())) {
            jsonRequest.setObjectId(getOrgId());
        }
        // Emails and user ids are each sent only when non-null, so an InviteesVO with both null
        // still sends a request carrying neither item.
        if (invitees.getEmails() != null) {
            jsonRequest.addDataItem("emails", invitees.getEmails());
        }
        if (invitees.getUserIds() != null) {
            jsonRequest.addDataItem("user_ids", invitees.getUserIds());
        }
        logger.info("inviteOrgMembers(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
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

    @Override
    public void createOrg(@NonNull String orgName, @NonNull String planCode, final Callback<Void> callback) {
        // No object id is set, and the org name and plan code are the only data.
        JsonRequest jsonRequest = new JsonRequest("CREATE_GROUP");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.addDataItem("name", orgName);
        jsonRequest.addDataItem("plan_code", planCode);
        logger.info("createOrg(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Uses the same deferral as acceptOrgInvitation: a success while no org id
                    // exists yet parks the callback in orgCallbacks.
                    if (!StringUtils.isEmpty(getOrgId())) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        // completed once the org subscription change event arrives
                        orgCallbacks.add(callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public int logout(final Callback<Void> callback) {
        String reqId = UUID.randomUUID().toString();
        JsonRequest jsonRequest = new JsonRequest("LOGOUT");
        jsonRequest.setRequestId(reqId);
        logger.info("logout(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                logger.info("logout(), response={}", response);
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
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
        // Returns 0 as soon as the request is handed to the SDK; the logout result reaches the
        // caller only later, through the callback.
        return 0;
    }

    @Override
    public UserObject getCurrentUser() {
        return currentUser;
    }

    @Override
    public int getUserLevelType() {
        // Reads the SDK property store for the SDK's current user id with an empty second key, not
        // currentUser; isOrgInvited, getOrgName, getOrgId, getOrgType and isOrgOwner follow the
        // same pattern.
        return sdk.getPropertyIntValue(sdk.getUserId(), "", "level_type");
    }

    @Override
    public boolean isOrgMember() {
        // Unlike the neighbouring getters, this depends on the type stored in currentUser, not on
        // an SDK property.
        return currentUser.getType() == Constants.MemberType.ORG_MEMBER;
    }

    @Override
    public boolean isOrgInvited() {
        return sdk.getPropertyBoolValue(sdk.getUserId(), "", "is_org_invited");
    }

    @Override
    public String getOrgName() {
        return sdk.getPropertyStringValue(sdk.getUserId(), "", "org_name");
    }

    @Override
    public String getOrgId() {
        return sdk.getPropertyStringValue(sdk.getUserId(), "", "org_id");
    }

    /**
     * An empty or missing org_type falls back to the "belrazo-business-single" default.
     */
    @Override
    public String getOrgType() {
        String org_type = sdk.getPropertyStringValue(sdk.getUserId(), "", "org_type");
        if (!StringUtils.isNotEmpty(org_type)) {
            org_type = "belrazo-business-single";
        }
        return org_type;
    }

    @Override
    public boolean isOrgOwner() {
        return sdk.getPropertyBoolValue(sdk.getUserId(), "", "is_org_owner");
    }

    @Override
    public void fetchPlanPackage(final Callback<JSONObject> callback) {
        JsonRequest jsonRequest = new JsonRequest("GET_PLAN_PACK_INFO");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        logger.info("fetchPlanPackage(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
                    // On success the callback gets the parsed JSONObject, or null when the
                    // response has no data or plan_pack_info cannot be parsed; parse errors are
                    // printed, not reported through onError.
                    JSONObject jsonObject = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String strPackInfo = datas.stringValueWithKey("plan_pack_info");
                        logger.info("fetchPlanPackage(), strPackInfo={}", strPackInfo);
                        try {
                            jsonObject = new JSONObject(strPackInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(jsonObject);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void sendBusinessProInfo(final Callback<Void> callback) {
        JsonRequest jsonRequest = new JsonRequest("USER_SEND_ABOUT_BUSINESS_PRO_EMAIL");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        // Targets sdk.getUserId() as read at call time, not the id captured in currentUser.
        jsonRequest.setObjectId(sdk.getUserId());
        logger.info("sendBusinessProInfo(), req={}", jsonRequest);
        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType ret = response.getCodeType();
                if (ret == JsonResponse.ResponseCodeType.SUCCESS) {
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

    private void subscribeUserEvents() {
        JsonRequest jsonRequest = new JsonRequest("SUBSCRIBE_USER");
        // A fresh id names this subscription and is kept, so unsubscribeUserEvents() can cancel
        // this same one.
        subscribeRequestId = UUID.randomUUID().toString();
        // The listener is registered under the id before the long request is sent, so the id
        // already has a handler when responses start; only onResponse carries events, and
        // onExecute is ignored.
        sdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String reqId) {

            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleUserEvent(response);
            }
        });

        jsonRequest.setRequestId(subscribeRequestId);
        // Marked as a subscription and sent with sendLongRequest, unlike the one-shot sendRequest
        // calls elsewhere in this class.
        jsonRequest.setSubscribe(true);
        jsonRequest.setObjectId(currentUser.getObjectId());
        logger.info("subscribe(), req={}", jsonRequest);
        sdk.sendLongRequest(jsonRequest);
    }

    private void unsubscribeUserEvents() {
        // Guarded by the stored id, so a second call after unsubscribing does nothing.
        if (StringUtils.isNotEmpty(subscribeRequestId)) {
            JsonRequest jsonRequest = new JsonRequest("UNSUBSCRIBE_USER");
            jsonRequest.setRequestId(subscribeRequestId);
            // The unsubscribe request reuses the subscription's id and passes no response
            // listener, so its outcome is not observed; the event listener is then unregistered
            // and the id forgotten.
            sdk.sendRequest(jsonRequest, null);
            sdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    /**
     * Drops responses that are null, unsuccessful, without data or without an event list, then
     * handles each entry of the event list in order; a single response can carry several events,
     * and names other than the three below are ignored.
     */
    private void handleUserEvent(JsonResponse response) {
        if (response == null) {
            logger.warn("handleUserUpdated(), no response content!");
            return;
        }

        if (!response.isRequestSuccess()) {
            return;
        }

        JsonResponseData jsonResponseData = response.getDatas();
        if (jsonResponseData == null) {
            return;
        }

        List<JsonResponseData> dataList = jsonResponseData.datasWithKey("event");
        if (dataList == null) {
            return;
        }

        for (JsonResponseData data : dataList) {
            String event = data.stringValueWithKey("name");
            if ("EMAIL_VERIFY_CHANGED".equals(event)) {
                boolean isVerified = data.boolValueWithKey("is_verified");
                // Listeners hear about it only when the email becomes verified; a change to
                // unverified notifies no one.
                if (isVerified) {
                    // The listener list is walked with an iterator, so adding or removing a
                    // listener from inside one of these notifications throws
                    // ConcurrentModificationException.
                    for (OnMyProfileCallback callback : callbacks) {
                        callback.onEmailVerified();
                    }
                }
            } else if ("USER_LOCAL_UPDATED".equals(event)) {
                for (OnMyProfileCallback callback : callbacks) {
                    callback.onProfileUpdated();
                }
            } else if ("SUBCRIBE_ORG_CHANGED".equals(event)) {
                boolean isSuccess = data.boolValueWithKey("is_successed");
                // onUserOrgUpdated needs is_successed to be true, but the pending org callbacks
                // below are completed either way.
                if (isSuccess) {
                    for (OnMyProfileCallback callback : callbacks) {
                        callback.onUserOrgUpdated();
                    }
                }

                // Each parked callback gets onCompleted(null) once, then the list is emptied.
                // Example: a response with USER_LOCAL_UPDATED followed by SUBCRIBE_ORG_CHANGED
                // with is_successed false calls onProfileUpdated on every listener and skips
                // onUserOrgUpdated. It then completes and clears, say, one waiting createOrg
                // callback and one waiting acceptOrgInvitation callback.
                if (orgCallbacks.size() > 0) {
                    for (Callback<Void> callback : orgCallbacks) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                    orgCallbacks.clear();
                }
            }
        }
    }
}
