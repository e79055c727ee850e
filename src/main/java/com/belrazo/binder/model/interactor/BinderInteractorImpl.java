/*
 * Keeps one binder object in memory and turns each action on it into a JsonRequest sent through
 * the SDK, reporting results to a per-call callback or to the OnBinderCallback given to init. Most
 * actions give the request a fresh random UUID as its request id and the binder's object id, send
 * it with sendRequest, and map a SUCCESS code type to onCompleted and any other code to onError
 * with the response's error code and description. Loading works differently: load stores the id
 * and opens a long-lived SUBSCRIBE_BOARD request whose listener is kept under
 * binderSubscribeRequestId, and every push it receives goes through handleBinderResponse, which
 * moves binderState and fires load, up-to-date and event callbacks. retrieveMembers opens a second
 * subscription that fills the shared members map, which typing events also add to. init should
 * come before load so the first state changes reach a listener, and cleanup unregisters both
 * listeners and drops the callback.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkErrors;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderInteractorImpl implements BinderInteractor {

    private static final Logger logger = LoggerFactory.getLogger(BinderInteractorImpl.class);

    /**
     * Taken from SdkFactory in both constructors; every request, subscription and property read in
     * this class goes through it.
     */
    private MxBinderSdk binderSdk;
    /**
     * Receives binder-wide events; it is null until init and again after cleanup, and each use
     * checks for null, so events that arrive then are dropped.
     */
    private OnBinderCallback callback;

    /**
     * Never null after construction; its object id, set by load, is the id nearly every request
     * targets.
     */
    private BinderObject binder;
    /**
     * Null before the first subscription push and after cleanup; handleBinderResponse sets it to
     * NONE, READY or UPTODATE and isLoadSuccess reads it.
     */
    private Constants.BinderState binderState;

    /**
     * Request id of the SUBSCRIBE_BOARD long request and the key of its listener; empty means no
     * listener is registered, and subscribeBinder reuses a set value so repeated loads do not
     * register a second listener.
     */
    private String binderSubscribeRequestId;
    /**
     * Request id and listener key of the member-list subscription opened by retrieveMembers;
     * cleared by unsubscribeMembers.
     */
    private String membersSubscribeRequestId;
    /**
     * Members keyed by user id, holding only id and object id as filled here; entries are added by
     * member responses, ADD updates and typing events, removed only by DELETE updates, and the map
     * is not cleared by cleanup.
     */
    private Map<String, BinderMember> members;

    /**
     * Starts from an empty binder object, so load must set its object id before requests target a
     * real binder.
     */
    public BinderInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
        this.binder = new BinderObject();
        this.members = new HashMap<>();
    }

    /**
     * A null argument is replaced with an empty binder so later getObjectId calls never
     * dereference null.
     */
    public BinderInteractorImpl(BinderObject binder) {
        this.binderSdk = SdkFactory.getBinderSdk();
        this.binder = binder;
        if (this.binder == null) {
            this.binder = new BinderObject();
        }
        this.members = new HashMap<>();
    }

    @Override
    public void init(OnBinderCallback callback) {
        this.callback = callback;
    }

    @Override
    public BinderObject getBinder() {
        return binder;
    }

    @Override
    public UserBinder getUserBinder() {
        return binder == null ? null : binder.getUserBinder();
    }

    /**
     * Only the binder id is copied into the held binder's object id; its other fields are left as
     * they were before subscribing.
     */
    @Override
    public void load(UserBinder binder) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null");
        }
        this.binder.setObjectId(binder.getBinderId());

        subscribeBinder();
    }

    /**
     * The annotation is not enforced at run time, so null and empty ids both reach the check and
     * throw.
     */
    @Override
    public void load(@NonNull String binderId) {
        if (StringUtils.isEmpty(binderId)) {
            throw new IllegalArgumentException("<binderId> must not be empty!");
        }
        // Subscribing sends a request for this object id, so the id must be stored first.
        this.binder.setObjectId(binderId);

        subscribeBinder();
    }

    /**
     * Unsubscribes the binder before the members so the UNSUBSCRIBE_BOARD request still carries
     * the current object id; resetting the state makes isLoadSuccess false, and because the binder
     * and members map are kept, init and load may be called again later.
     */
    @Override
    public void cleanup() {
        unsubscribeBinder();
        unsubscribeMembers();

        binderState = null;
        callback = null;
    }

    /**
     * True once a push has reported READY or UPTODATE; false before any push, after cleanup, or
     * after a NONE state.
     */
    @Override
    public boolean isLoadSuccess() {
        return binderState == Constants.BinderState.READY || binderState == Constants.BinderState.UPTODATE;
    }

    /**
     * Reads a per-binder flag held by the SDK under the object id; inviteMembers and
     * updateThumbnail read the same flag to send their requests silently.
     */
    @Override
    public boolean isSendNotificationOff() {
        return binderSdk.isSendNotificationOff(binder.getObjectId());
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        binderSdk.setSendNotificationOff(binder.getObjectId(), off);
    }

    /**
     * The flag picks MUTE_BOARD or UNMUTE_BOARD; both the object id and the binder's id are set on
     * the request, and the callback may be null.
     */
    @Override
    public void mute(boolean mute, final Interactor.Callback<Void> callback) {
        logger.info("mute()");

        final String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest(mute ? "MUTE_BOARD" : "UNMUTE_BOARD");
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        req.setItemId(binder.getId());
        logger.info("mute(), request={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("mute(), response={}", response);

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
     * Compares access types numerically, so any value at or above BOARD_READ_WRITE counts as
     * writable.
     */
    @Override
    public boolean canWrite() {
        return binder.getAccessType() >= Constants.BinderAccessType.BOARD_READ_WRITE;
    }

    @Override
    public String getBinderEmail() {
        return binder.getEmailAddress();
    }

    /**
     * Null becomes an empty string so the request always carries a description field; the response
     * is only logged and the caller gets no result.
     */
    @Override
    public void updateDescription(String newDescription) {
        String description = newDescription == null ? "" : newDescription;

        final String requestId = UUID.randomUUID().toString();
        final JsonRequest req = new JsonRequest("UPDATE_BOARD");
        req.setObjectId(binder.getObjectId());
        req.setRequestId(requestId);
        req.addDataItem("description", description);
        logger.info("updateDescription(), request={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String rid) {
                logger.debug("response for " + rid + ": " + response);
            }
        });
    }

    /**
     * Unlike the other requests, the binder's object id travels as the data item "object_id"
     * rather than through setObjectId; the error is logged only when a callback is present.
     */
    @Override
    public void deleteBinder(final Interactor.Callback<Void> callback) {
        final String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("DELETE_BOARD");
        req.setRequestId(requestId);
        req.addDataItem("object_id", binder.getObjectId());
        logger.info("deleteBinder(), request={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        logger.error("Error when delete binder: {}", response.getErrorDescription());
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same invitation with direct invitation turned off.
     */
    @Override
    public void inviteMembers(InviteesVO invitees, int accessType, String welcomeMsg, boolean emailNotificationOff, final Interactor.Callback<Void> callback) {
        inviteMembers(invitees, accessType, welcomeMsg, emailNotificationOff, false, callback);
    }

    /**
     * invitees must not be null, since its lists are read without a check.
     */
    @Override
    public void inviteMembers(InviteesVO invitees, int accessType, String welcomeMsg, boolean emailNotificationOff, boolean directly, final Interactor.Callback<Void> callback) {
        logger.info("inviteMembers()");

        JsonRequest req = new JsonRequest("BOARD_INVITE");

        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());

        // Sends the invitation silently when notifications are off for this binder.
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("access_type", accessType);

        // Each invitee list is added only when it is non-null and non-empty, so an empty list
        // leaves its key out of the request instead of sending an empty array.
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.addDataItem("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.addDataItem("unique_ids", uniqueIds);
        }

        //Team ids
        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            req.addDataItem("team_ids", teamIds);
        }

        // A null or empty welcome message leaves the message key out.
        if (!StringUtils.isEmpty(welcomeMsg)) {
            req.addDataItem("message", welcomeMsg);
        }
        // Set cross organisation unique ids
        Map<String, List<String>> orgIds = invitees.getOrgIds();
        // Each map entry becomes one object, e.g. {"o1": ["a","b"]} becomes
        // [{"org_id":"o1","unique_ids":["a","b"]}]; the list order follows the map's key
        // iteration.
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> orgList = new ArrayList<Map<String, Object>>();
            Set<String> keySet = orgIds.keySet();
            for (String key : keySet) {
                Map<String, Object> org = new HashMap<String, Object>();
                org.put("org_id", key);
                org.put("unique_ids", orgIds.get(key));
                orgList.add(org);
            }
            req.addDataItem("cross_org_unique_ids", orgList);
        }

        // These two flags are always sent, whatever the invitee lists hold.
        req.addDataItem("email_off", emailNotificationOff);

        req.addDataItem("invite_directly", directly);

        logger.info("inviteMembers(), request={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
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
     * Reads the auto_recording property the SDK holds for this binder rather than sending a
     * request.
     */
    @Override
    public boolean isMeetAutoRecordingEnabled() {
        return binderSdk.getPropertyBoolValue(binder.getObjectId(), "", "auto_recording");
    }

    /**
     * Unregisters any earlier member listener first, so only the newest callback receives results;
     * onExecute answers go with that callback to handleMembersResponse, while onResponse pushes go
     * to handleMembersUpdate, which reports through the init callback.
     */
    @Override
    public void retrieveMembers(final Interactor.Callback<List<BinderMember>> callback) {
        unsubscribeMembers();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        membersSubscribeRequestId = UUID.randomUUID().toString();
        // The listener is registered before the long request is sent so no answer can arrive
        // without a handler.
        binderSdk.registerSubscribeListener(membersSubscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMembersUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleMembersResponse(response, callback);
            }
        });

        req.setRequestId(membersSubscribeRequestId);
        req.setObjectId(binder.getObjectId());
        // Subscribing asks the SDK to keep pushing changes to the users property under the same
        // request id.
        req.setSubscribe(true);
        req.addDataItem("property", "users");
        logger.info("retrieveMembers(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    /**
     * A null resource or target only logs a warning and returns without calling the callback, so
     * the caller gets no result.
     */
    @Override
    public void copyResource(BinderResource resource, UserBinder dstBinder, final Interactor.Callback<Void> callback) {
        if (resource == null || dstBinder == null) {
            logger.warn("copyResource(), <resource> or <binder> cannot be null");

            return;
        }
        JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("resource_id", resource.getId());
        // Naming an existing target binder by id distinguishes this from the overload that names a
        // new binder.
        req.addDataItem("to_board_id", dstBinder.getBinderId());
        logger.info("copyResource(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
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
     * Copies the resource into a new binder named dstBinderName; a null resource or empty name
     * returns without calling the callback.
     */
    @Override
    public void copyResource(BinderResource resource, String dstBinderName, final Interactor.Callback<Void> callback) {
        if (resource == null || StringUtils.isEmpty(dstBinderName)) {
            logger.warn("copyResource(), <resource> or <binder> cannot be null");

            return;
        }
        JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("resource_id", resource.getId());
        req.addDataItem("to_new_board_name", dstBinderName);

        logger.info("copyResource(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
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
     * A null resource logs and returns without calling the callback.
     */
    @Override
    public void fetchPublicViewUrl(BinderResource resource, final OnRequestPublicViewUrlCallback callback) {
        if (resource == null) {
            logger.warn("fetchPublicViewUrl(), <resource> is null");
            return;
        }
        JsonRequest req = new JsonRequest("GET_RESOURCE_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("resource_id", resource.getId());
        logger.info("fetchPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    String url = null;
                    String thumbUrl = null;
                    String downloadUrl = null;

                    // Any of the three URLs stays null when the response has no data, and the
                    // success callback still runs with those nulls.
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        url = data.stringValueWithKey("url");
                        thumbUrl = data.stringValueWithKey("picture_url");
                        downloadUrl = data.stringValueWithKey("download_url");
                    }

                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(url, thumbUrl, downloadUrl);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Success is decided by isRequestSuccess rather than the code type, and only the main URL is
     * read; thumbnail and download URLs are always passed as null.
     */
    @Override
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        JsonRequest req = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        logger.info("fetchMeetRecordingPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    String url = null;

                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        url = data.stringValueWithKey("url");
                    }

                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(url, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * A null member throws, while the copy and email methods only log and return on missing input.
     */
    @Override
    public void changeMemberRole(BinderMember member, int role, final Interactor.Callback<Void> callback) {
        if (member == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        }

        final JsonRequest req = new JsonRequest("BOARD_UPDAT_USER");
        req.setRequestId(UUID.randomUUID().toString());
        // The member is addressed by item id and the new role is sent as its access type.
        req.setItemId(member.getId());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("access_type", role);
        logger.info("changeMemberRole(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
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
     * member must not be null, since its id is read without a check; the members map is not
     * changed here and loses the entry only when a DELETE update arrives.
     */
    @Override
    public void removeMember(BinderMember member, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("BOARD_EXPEL_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("user_id", member.getId());
        logger.info("removeMember(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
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
     * Uses the same UPDATE_BOARD command as updateDescription with the name field instead; null
     * becomes an empty string.
     */
    @Override
    public void renameBinder(String name, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("name", name == null ? "" : name);
        logger.info("renameBinder(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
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
     * The request carries the absolute path of the copy in the SDK's temp folder, not the caller's
     * original file path.
     */
    @Override
    public void updateThumbnail(String fileName, final Interactor.Callback<Void> callback) {
        // Copy the file to the SDK's resource temp folder
        File coverFile = CoreFileUtil.copyFileToDirectory(fileName, binderSdk.getResourceTempFolder());

        JsonRequest req = new JsonRequest("UPLOAD_BOARD_COVER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // Submit silently if notifications are off
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("cover_path", coverFile.getAbsolutePath());

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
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
     * An empty name only logs and returns without calling the callback.
     */
    @Override
    public void duplicateBinder(@NonNull String newName, final Interactor.Callback<UserBinder> callback) {
        if (binder == null) {
            logger.warn("duplicateBinder(), no binder object!");
            return;
        }
        if (StringUtils.isEmpty(newName)) {
            logger.warn("duplicateBinder(), <newName> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("DUPLICATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // The request targets the current user's id, with the source binder's object id passed in
        // the data item "id".
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("name", newName);
        req.addDataItem("id", binder.getObjectId());
        logger.info("duplicateBinder(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The local variable shadows the field, so the held binder is not changed by
                    // the result.
                    UserBinder binder = null;
                    JsonResponseData data = response.getDatas();
                    // When the response has no data, onCompleted is still called, with null.
                    if (data != null) {
                        String id = data.stringValueWithKey("id");
                        binder = new UserBinder();
                        binder.setId(id);
                        binder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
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
     * A null or empty list logs and returns without calling the callback; the message is added
     * only when non-empty.
     */
    @Override
    public void emailPublicViewUrl(List<String> emails, String message, final Interactor.Callback<Void> callback) {
        if (emails == null || emails.isEmpty()) {
            logger.warn("emailPublicViewUrl(), <emails> cannot be empty!");
            return;
        }

        final JsonRequest req = new JsonRequest("EMAIL_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("emails", emails);
        if (StringUtils.isNotEmpty(message)) {
            req.addDataItem("message", message);
        }
        logger.info("emailPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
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
     * Same as the binder-wide version but for one resource; a null resource or empty list returns
     * without calling the callback.
     */
    @Override
    public void emailPublicViewUrl(BinderResource resource, List<String> emails, String message, final Interactor.Callback<Void> callback) {
        if (resource == null) {
            logger.warn("emailPublicViewUrl(), no resource!");
            return;
        }
        if (emails == null || emails.isEmpty()) {
            logger.warn("emailPublicViewUrl(), <emails> cannot be empty!");
            return;
        }

        final JsonRequest req = new JsonRequest("EMAIL_RESOURCE_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("resource_id", resource.getId());
        req.addDataItem("emails", emails);

        if (StringUtils.isNotEmpty(message)) {
            req.addDataItem("message", message);
        }
        logger.info("emailPublicViewUrl(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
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
     * Each call sends one indication; repeating or throttling is left to the caller.
     */
    @Override
    public void sendTypingIndication(final Interactor.Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("BOARD_SEND_TYPING_INDICATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        logger.info("sendTypingIndication(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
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
     * Entries with a null or empty key or value are dropped and each kept pair becomes
     * {"key":..,"value":..}; e.g. {"a":"1","b":""} sends [{"key":"a","value":"1"}]. With null tags
     * or none kept, the request goes out without a tags item.
     */
    @Override
    public void createTags(Map<String, String> tags, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("BOARD_CREATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        if (tags != null) {
            List<JSONObject> tagArray = new ArrayList<>();

            Set<Map.Entry<String, String>> set = tags.entrySet();
            try {
                for (Map.Entry<String, String> entry : set) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                        JSONObject tag = new JSONObject();
                        tag.put("key", key);
                        tag.put("value", value);

                        tagArray.add(tag);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!tagArray.isEmpty()) {
                req.addDataItem("tags", tagArray);
            }
        }

        // The object id may be set after the data items; the request is only built, not sent,
        // until sendRequest.
        req.setObjectId(binder.getObjectId());
        logger.info("createTags(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success is read with isRequestSuccess here rather than by comparing code types.
                if (response.isRequestSuccess()) {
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
     * Reads the meet_record_resource property for this binder; an empty value returns null,
     * otherwise a new resource with that id and the binder's object id is built on each call.
     */
    @Override
    public BinderResource getMeetRecordResource() {
        BinderResource res = null;
        String resourceId = binderSdk.getPropertyStringValue(binder.getObjectId(), "", "meet_record_resource");
        if (!StringUtils.isEmpty(resourceId)) {
            if (res == null || !StringUtils.equals(res.getId(), resourceId)) {
                res = new BinderResource();
                res.setId(resourceId);
                res.setObjectId(binder.getObjectId());
            }
        }
        return res;
    }

    /**
     * Both subscribe listener methods route here; only an ERROR code with no data sets NONE, and
     * only BINDER_ERROR_LOAD_FAILED reports a load failure, so other errors leave the state
     * unchanged.
     */
    private void handleBinderResponse(JsonResponse response) {
        JsonResponse.ResponseCodeType code = response.getCodeType();
        logger.info("onSubscribeResponse(), code={}", code);

        JsonResponseData data = response.getDatas();
        if (code == JsonResponse.ResponseCodeType.ERROR) {
            if (data != null) {
                String state = data.stringValueWithKey("state");
                // A READY state inside an error response still marks the binder as loaded and
                // reports success with false.
                if ("BOARD_STATE_READY".equals(state)) {
                    binderState = Constants.BinderState.READY;
                    if (callback != null) {
                        callback.onBinderLoadSuccess(false);
                    }
                }
            } else {
                binderState = Constants.BinderState.NONE;
            }

            int errorCode = response.getErrorCode();
            if (errorCode == SdkErrors.BINDER_ERROR_LOAD_FAILED)  {
                if (callback != null) {
                    callback.onBinderLoadFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        } else {
            // Example: READY then UPTODATE gives onBinderLoadSuccess(false) then onBinderUpToDate,
            // while an UPTODATE with no earlier state gives onBinderLoadSuccess(true) then
            // onBinderUpToDate.
            if (data != null) {
                String state = data.stringValueWithKey("state");
                if ("BOARD_STATE_READY".equals(state)) {
                    binderState = Constants.BinderState.READY;
                    if (callback != null) {
                        callback.onBinderLoadSuccess(false);
                    }
                } else if ("BOARD_STATE_UPTODATE".equals(state)) {
                    // Checked before the state is overwritten; after it the first-load case could
                    // no longer be told apart.
                    if (binderState == null || binderState == Constants.BinderState.NONE) {
                        if (callback != null) {
                            callback.onBinderLoadSuccess(true);
                        }
                    }
                    binderState = Constants.BinderState.UPTODATE;
                    if (callback != null) {
                        callback.onBinderUpToDate();
                    }
                } else if ("MEET_STATE_UPTODATE".equals(state)) {
                    // Meet is up-to-date: nothing to do
                }

                //for binder event
                handleEvents(response);
            }
        }
    }

    /**
     * Unrecognised event names are ignored; each recognised one maps to exactly one callback
     * method.
     */
    private void handleEvents(JsonResponse response) {
        if (response == null) {
            logger.warn("handleEvents(), no response content!");
            return;
        }
        JsonResponseData data = response.getDatas();
        if (data != null && data.hasKey("event")) {
            List<JsonResponseData> events = data.datasWithKey("event");
            if (events != null) {
                for (JsonResponseData event : events) {
                    String eventName = event.stringValueWithKey("name");
                    if ("BOARD_THUMBNAIL_UPDATED".equals(eventName)) {
                        if (callback != null) {
                            callback.onBinderThumbnailUpdated();
                        }
                    } else if ("BOARD_NAME_UPDATED".equals(eventName) ||
                            "BOARD_UPDATED".equals(eventName)) {
                        if (callback != null) {
                            callback.onBinderUpdated();
                        }
                    } else if ("BOARD_USER_IS_TYPING".equals(eventName)) {
                        // The member is looked up or created only when a callback exists, so
                        // typing events with no listener leave the members map unchanged.
                        if (callback != null) {
                            String binderUserId = event.stringValueWithKey("boarduser_id");
                            long timeStamp = event.longValueWithKey("timestamp");
                            BinderMember member = members.get(binderUserId);
                            // Typing from a user not yet in the map adds a bare member with only
                            // id and object id, which later member responses reuse.
                            if (member == null) {
                                member = new BinderMember();
                                member.setId(binderUserId);
                                member.setObjectId(binder.getObjectId());
                                members.put(binderUserId, member);
                            }
                            callback.onBinderMemberTyping(member, timeStamp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Existing members are kept as they are and only unknown ids are added; the callback gets a
     * new list of the whole map, including members from earlier responses or typing events, in the
     * map's unspecified order.
     */
    private void handleMembersResponse(JsonResponse response, Interactor.Callback<List<BinderMember>> callback) {
        if (response == null) {
            logger.warn("handleMembersResponse(), no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            List<JsonResponseData> users = data.datasWithKey("users");
            if (users != null) {
                for (JsonResponseData user : users) {
                    String userId = user.stringValueWithKey("id");
                    BinderMember member = members.get(userId);
                    if (member == null) {
                        member = new BinderMember();
                        member.setId(userId);
                        member.setObjectId(binder.getObjectId());
                        members.put(userId, member);
                    }
                }
            }
            if (callback != null) {
                List<BinderMember> infos = new ArrayList<>(members.values());
                callback.onCompleted(infos);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Sorts per-user operations into three lists; non-success responses are ignored, and the map
     * is updated even when no callback is set.
     */
    private void handleMembersUpdate(JsonResponse response) {
        if (response == null) {
            logger.warn("handleMembersUpdate(), no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            final List<BinderMember> updatedArray = new ArrayList<>();
            final List<BinderMember> addedArray = new ArrayList<>();
            final List<BinderMember> deletedArray = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            List<JsonResponseData> users = data.datasWithKey("users");
            if (users != null) {
                for (JsonResponseData user : users) {
                    String userId = user.stringValueWithKey("id");
                    String operation = user.stringValueWithKey("operation");
                    // ADD is always reported, even when the id was already in the map, reusing the
                    // existing member.
                    if ("ADD".equals(operation)) {
                        BinderMember member = members.get(userId);
                        if (member == null) {
                            member = new BinderMember();
                            member.setId(userId);
                            member.setObjectId(binder.getObjectId());
                            members.put(userId, member);
                        }
                        addedArray.add(member);

                    } else if ("UPDATE".equals(operation)) {
                        BinderMember member = members.get(userId);
                        if (member != null) {
                            updatedArray.add(member);
                        }

                    } else if ("DELETE".equals(operation)) {
                        BinderMember member = members.remove(userId);
                        if (member != null) {
                            deletedArray.add(member);
                        }
                    }
                }
            }

            // Example: [{id:"u1",operation:"ADD"},{id:"u2",operation:"DELETE"}] with u2 known
            // fires onBinderMembersCreated([u1]) then onBinderMembersDeleted([u2]); empty lists
            // fire nothing, and the order is always created, updated, deleted.
            if (callback != null) {
                if (!addedArray.isEmpty()) {
                    callback.onBinderMembersCreated(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    callback.onBinderMembersUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    callback.onBinderMembersDeleted(deletedArray);
                }
            }
        }
    }

    /**
     * Creates the request id and registers the listener only once per subscription, but sends a
     * fresh SUBSCRIBE_BOARD request on every call.
     */
    private void subscribeBinder() {
        if (StringUtils.isEmpty(binderSubscribeRequestId)) {
            binderSubscribeRequestId = UUID.randomUUID().toString();
            binderSdk.registerSubscribeListener(binderSubscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleBinderResponse(response);
                }

                @Override
                public void onExecute(JsonResponse response, String requestId) {
                    handleBinderResponse(response);
                }
            });
        }
        // The current object id is used, so load must store it before calling here.
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD");
        req.setObjectId(binder.getObjectId());
        req.setRequestId(binderSubscribeRequestId);
        req.setSubscribe(true);
        logger.info("subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * The unsubscribe request gets its own new id and a null listener, so its result is never
     * seen; clearing the id afterwards makes the next subscribeBinder register a new listener.
     */
    private void unsubscribeBinder() {
        if (!StringUtils.isEmpty(binderSubscribeRequestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD");
            req.setObjectId(binder.getObjectId());
            req.setRequestId(UUID.randomUUID().toString());
            binderSdk.sendRequest(req, null);

            logger.info("cleanup(), mBinderSubscribeRequestId={}", binderSubscribeRequestId);
            binderSdk.unregisterSubscribeListener(binderSubscribeRequestId);
            binderSubscribeRequestId = null;
        }
    }

    /**
     * Only unregisters the listener on the SDK side; no request is sent, and clearing the id lets
     * a later call skip work.
     */
    private void unsubscribeMembers() {
        if (!StringUtils.isEmpty(membersSubscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(membersSubscribeRequestId);
            membersSubscribeRequestId = null;
        }
    }
}
