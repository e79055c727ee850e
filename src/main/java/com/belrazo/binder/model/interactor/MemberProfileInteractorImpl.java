/*
 * Runs requests about one other user's profile: the boards shared with that user, the registration
 * status of their email, removing them from contacts, and opening a conversation with a given
 * peer. init must be called first with the SDK and the user object, because the request methods
 * read them. cleanup drops the SDK, so later requests need a new init. Each method sends one JSON
 * request with a fresh random id, and its listener reports SUCCESS through onCompleted and other
 * codes through onError. removeContact reports only once a response is marked done.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberProfileInteractorImpl implements MemberProfileInteractor {
    private static final Logger logger = LoggerFactory.getLogger(MemberProfileInteractorImpl.class);

    /**
     * The user whose profile is shown; its user id, email, object id and id feed the different
     * requests.
     */
    protected UserObject mUserObject;
    private MxBinderSdk sdk;

    /**
     * Initialize the member profile interactor with a sdk and user object
     *
     * @param sdk
     * @param userObject
     */
    @Override
    public void init(MxBinderSdk sdk, UserObject userObject) {
        this.sdk = sdk;
        this.mUserObject = userObject;
    }

    /**
     * Release all retained objects
     */
    @Override
    public void cleanup() {
        // Only the SDK reference is released; the user object stays set.
        this.sdk = null;
    }

    @Override
    public void retrieveSharedBinders(final Callback<List<UserBinder>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_SHARED_BOARDS");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        // The request is addressed to the signed-in user's object and names the profile user in
        // user_id.
        req.setObjectId(sdk.getUserId());
        req.addDataItem("user_id", mUserObject.getUserId());
        logger.info("retrieveSharedBinders(), request={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("retrieveSharedBinders(), response={}", response);
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<UserBinder> binders = new ArrayList<>();
                    // Each board in the reply becomes a UserBinder holding only its id, with the
                    // signed-in user's id as its object id; other board fields are not read.
                    List<JsonResponseData> boards = data.datasWithKey("boards");
                    if (boards != null) {
                        for (JsonResponseData itemData : boards) {
                            String id = itemData.stringValueWithKey("id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(id);
                            userBinder.setObjectId(sdk.getUserId());
                            binders.add(userBinder);
                        }
                        if (callback != null) {
                            callback.onCompleted(binders);
                        }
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
    public void lookupEmailStatus(final Callback<Integer> callback) {
        final JsonRequest request = new JsonRequest("LOOKUP_EMAIL_REGISTER_STATUS");
        request.setObjectId(sdk.getUserId());
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.addDataItem("email", mUserObject.getEmail());
        logger.info("lookupEmailStatus(), request={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("lookupEmailStatus(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    // register_status is passed on as the raw integer in the reply; this class
                    // gives its values no meaning.
                    int registerStatus = data.intValueWithKey("register_status");
                    if (callback != null) {
                        callback.onCompleted(registerStatus);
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
    public void removeContact(final Callback<UserObject> callback) {
        final JsonRequest request = new JsonRequest("DELETE_CONTACT");
        request.setRequestId(UUID.randomUUID().toString());
        // Unlike the other requests, this one is addressed to the profile user's own object id and
        // sends that object's id as contact_id.
        request.setObjectId(mUserObject.getObjectId());
        request.addDataItem("contact_id", mUserObject.getId());

        logger.info("removeContact(), request={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Responses not marked done are ignored, so the callback runs only when the
                // request finishes. onCompleted receives null, not the removed user.
                if (response.isRequestDone()) {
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
            }
        });
    }

    /**
     * Opens a conversation with the given peer, not the stored profile user.
     */
    @Override
    public void startConversation(UserObject peer, final Callback<UserBinder> callback) {
        JsonRequest req = new JsonRequest("CREATE_CONVERSATION");
        req.setRequestId(UUID.randomUUID().toString());

        String email = peer.getEmail();
        // Each identifier goes in a one-element list, and only when it is non-empty. A peer with
        // both an email and a user id sends both lists, and one with neither sends a request with
        // neither item.
        if(!StringUtils.isEmpty(email)) {
            List<String> emails = new ArrayList<>();
            emails.add(email);
            req.addDataItem("emails", emails);
        }

        String userId = peer.getUserId();
        if(!StringUtils.isEmpty(userId)) {
            List<String> userIds = new ArrayList<>();
            userIds.add(userId);
            req.addDataItem("user_ids", userIds);
        }
        logger.info("startConversation(), request={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleConversationResponse(response, callback);
            }
        });
    }

    /**
     * Builds the result binder from the id in the reply and stamps it with the signed-in user's
     * id, read from sdk when the response arrives.
     */
    private void handleConversationResponse(JsonResponse response, Callback<UserBinder> callback) {
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            String id = data.stringValueWithKey("id");
            UserBinder binder = new UserBinder();
            binder.setId(id);
            binder.setObjectId(sdk.getUserId());
            if (callback != null) {
                callback.onCompleted(binder);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
