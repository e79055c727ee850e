/*
 * Sends meet requests through the binder SDK and turns each JSON response into a call on an
 * Interactor.Callback. retrieveMeets opens one subscription: its onExecute result refills
 * meetBinders, and its onResponse pushes are applied to that map and reported through
 * OnUserMeetCallback. Every other operation sends one request with a fresh UUID, reports only
 * through its own callback, and leaves meetBinders untouched. The four update methods share
 * sendUpdateMeetRequest and differ only in which arguments they leave empty. The subscription
 * listener stays registered until cleanup or the next retrieveMeets.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserMeetsInteractorImpl implements UserMeetsInteractor{
    private static final Logger logger = LoggerFactory.getLogger(UserMeetsInteractorImpl.class);

    /**
     * Fetched from SdkFactory once, in the constructor, and used for every request and listener
     * registration.
     */
    private MxBinderSdk binderSdk;
    /**
     * Id of the live subscription, used both as the request id and as the listener key; null or
     * empty means there is nothing to unregister.
     */
    private String subscribeRequestId;
    /**
     * Meets known from the latest retrieve, keyed by the server's id; only handleRetrieveResponse
     * and handleMeetsUpdate change it.
     */
    private Map<String, UserBinder> meetBinders = new HashMap<>();
    /**
     * Receives pushed changes. When null, pushes still update meetBinders, but nobody is told.
     */
    private UserMeetsInteractor.OnUserMeetCallback onMeetCallback;

    public UserMeetsInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void setOnUserMeetCallback(UserMeetsInteractor.OnUserMeetCallback callback) {
        onMeetCallback = callback;
    }

    @Override
    public void retrieveMeets(final Interactor.Callback<Collection<UserBinder>> callback) {
        // Dropping the earlier listener first keeps at most one subscription per instance;
        // otherwise the old listener would go on applying pushes to meetBinders.
        unsubscribe();
        // One UUID serves as both the request id and the listener key, which links this request to
        // the listener registered below.
        subscribeRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMeetsUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleRetrieveResponse(response, callback);
            }
        });

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscribeRequestId);
        req.setSubscribe(true);
        // The list is requested on the current user's object with property meets, and the same
        // user id becomes each cached meet's object id.
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("property", "meets");
        logger.info("retrieveMeets(), request={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, final Interactor.Callback<UserBinder> callback) {
        // Defaults are no agenda and auto recording off.
        this.scheduleMeet(topic, startTime, endTime, null, false, callback);
    }

    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, String agenda, boolean enableAutoRecording, final Interactor.Callback<UserBinder> callback) {
        // A null original binder id is sent as an empty string by sendScheduleMeetRequest.
        this.scheduleMeet(topic, startTime, endTime, null, agenda, enableAutoRecording, callback);
    }

    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, String originalBinderId, String agenda, boolean enableAutoRecording, final Interactor.Callback<UserBinder> callback) {
        // An empty topic or a zero time throws IllegalArgumentException here, on the caller's
        // thread, before any request is sent.
        this.sendScheduleMeetRequest(topic, startTime, endTime, originalBinderId, agenda, enableAutoRecording, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleScheduleMeetResponse(response, callback);
            }
        });
    }

    @Override
    public void updateMeetTopic(final UserBinder meet, String topic, final Interactor.Callback<UserBinder> callback) {
        // Passing 0 for the times leaves the schedule out of the request. Passing a null agenda
        // and false for the recording flag leaves agenda and auto_recording out as well, so only
        // the topic goes out.
        this.sendUpdateMeetRequest(meet, topic, 0, 0, null, false, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("updateMeetTopic(), response={}", response);
                JsonResponse.ResponseCodeType codeType = response.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Success passes back the caller's meet object unchanged; nothing in this
                        // class writes the new topic into it.
                        callback.onCompleted(meet);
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
    public void updateMeetAgenda(final UserBinder meet, String agenda, final Interactor.Callback<UserBinder> callback) {
        // The times and auto_recording are left out of the request.
        this.sendUpdateMeetRequest(meet, null, 0, 0, agenda, false, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("updateMeetAgenda(), response={}", response);
                JsonResponse.ResponseCodeType codeType = response.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(meet);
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
    public void updateMeetScheduleTime(final UserBinder meet, long startTime, long endTime, final Interactor.Callback<UserBinder> callback) {
        // Agenda and auto_recording are left out, so only the new times are sent.
        this.sendUpdateMeetRequest(meet, null, startTime, endTime, null, false, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("updateMeetScheduleTime(), response={}", response);
                JsonResponse.ResponseCodeType codeType = response.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(meet);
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
    public void updateMeetAutoRecording(final UserBinder meet, boolean enableAutoRecord,final Interactor.Callback<UserBinder> callback) {
        // Agenda is left out, so only the recording flag is sent.
        this.sendUpdateMeetRequest(meet, null, 0, 0, null, enableAutoRecord, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("updateMeetAutoRecording(), response={}", response);
                JsonResponse.ResponseCodeType codeType = response.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(meet);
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
    public void deleteMeet(final UserBinder meet, final Interactor.Callback<UserBinder> callback) {
        JsonRequest req = new JsonRequest("DELETE_USERBOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // The target is the meet's object id, which for meets built here is the current user's id,
        // and the meet's own id names the userboard to remove.
        req.setObjectId(meet.getObjectId());
        req.addDataItem("userboard_id",  meet.getId());
        logger.info("deleteMeet(), request={}", req);
        // The meet stays in meetBinders until a DELETE push for its id arrives.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType codeType = response.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(meet);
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
    public void inviteToMeet(UserBinder meet, String message, InviteesVO invitees, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("MEET_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        // Unlike deleteMeet, this request targets the meet's binder id.
        req.setObjectId(meet.getBinderId());
        // Silent mode follows the SDK's per-binder notification setting, the same check that
        // sendUpdateMeetRequest makes.
        if (binderSdk.isSendNotificationOff(meet.getBinderId())) {
            req.setSilent(true);
        }

        List<String> emails = invitees.getEmails();
        List<String> userIds = invitees.getUserIds();
        List<String> teamIds = invitees.getTeamIds();

        // The three lists from InviteesVO are sent as given, with no check for null or empty.
        req.addDataItem("emails", emails);
        req.addDataItem("user_ids", userIds);
        req.addDataItem("team_ids", teamIds);
        logger.info("inviteToMeet(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType codeType = response.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // On success, the Void callback receives null.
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
    public void acceptMeet(UserBinder meet, final Interactor.Callback<UserBinder> callback) {
        logger.info("acceptMeet()");
        sendMeetRequest(meet, "ACCEPT_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("acceptBinder(), response={}", response);
                JsonResponse.ResponseCodeType codeType = response.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Completes with null rather than the meet, even though the callback is
                        // typed for a UserBinder.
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
    public void declineMeet(UserBinder meet, final Interactor.Callback<UserBinder> callback) {
        logger.info("declineMeet()");
        sendMeetRequest(meet, "DECLINE_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                logger.info("declineBinder(), response={}", response);
                JsonResponse.ResponseCodeType codeType = response.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // As in acceptMeet, success completes with null.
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
    public void cleanup() {
        // Only removes the subscription listener; meetBinders and onMeetCallback keep their
        // contents.
        unsubscribe();
    }

    private void unsubscribe() {
        // The guard makes a second call, or a call before any retrieve, do nothing.
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    private void handleRetrieveResponse(JsonResponse response, Interactor.Callback<Collection<UserBinder>> callback) {
        // The cache is cleared and refilled here, so meets from an earlier retrieve do not stay
        // in it. The callback receives the live values() view of the map, not a copy.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            List<JsonResponseData> boards = data.datasWithKey("meets");
            meetBinders.clear();
            if (boards != null) {
                for (JsonResponseData d : boards) {
                    String id = d.stringValueWithKey("id");
                    UserBinder userBinder = new UserBinder();
                    userBinder.setId(id);
                    userBinder.setObjectId(binderSdk.getUserId());
                    meetBinders.put(id, userBinder);
                }
            }

            if (callback != null) {
                callback.onCompleted(meetBinders.values());
            }
        } else {
            if (callback != null) {
                // Failure reports code 0 and the whole response as text, not the server's error
                // code and description as the other handlers do.
                callback.onError(0, response.toString());
            }
        }
    }

    private void handleMeetsUpdate(JsonResponse response) {
        // Non-success pushes are ignored, since there is no request callback to tell.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            List<JsonResponseData> boards = data.datasWithKey("meets");

            List<UserBinder> addedArray = null;
            List<UserBinder> deletedArray = null;
            List<UserBinder> updatedArray = null;
            if (boards != null) {
                for (JsonResponseData d : boards) {
                    String id = d.stringValueWithKey("id");
                    String operation = d.stringValueWithKey("operation");
                    // ADD caches an unknown id and reports the meet as created, even when it was
                    // already cached.
                    if ("ADD".equals(operation)) {
                        UserBinder userBinder = meetBinders.get(id);
                        if (userBinder == null) {
                            userBinder = new UserBinder();
                            userBinder.setId(id);
                            userBinder.setObjectId(binderSdk.getUserId());
                            meetBinders.put(id, userBinder);
                        }

                        if (addedArray == null) {
                            addedArray = new ArrayList<>();
                        }
                        addedArray.add(userBinder);
                    } else if ("UPDATE".equals(operation)) {
                        // UPDATE is reported only for cached meets; an unknown id is ignored
                        // rather than added.
                        UserBinder userBinder = meetBinders.get(id);
                        if (userBinder != null) {
                            if (updatedArray == null) {
                                updatedArray = new ArrayList<>();
                            }
                            updatedArray.add(userBinder);
                        }
                    } else if ("DELETE".equals(operation)) {
                        // DELETE removes the meet from the cache and reports it only if it was
                        // there.
                        UserBinder userBinder = meetBinders.remove(id);
                        if (userBinder != null) {
                            if (deletedArray == null) {
                                deletedArray = new ArrayList<>();
                            }
                            deletedArray.add(userBinder);
                        }
                    }
                }

                // Batches go out in the order created, updated, deleted, and empty ones are
                // skipped. Example: a push with ADD m1, UPDATE m2 (not cached) and DELETE m3
                // (cached) gives onMeetsCreated([m1]) then onMeetsDeleted([m3]), with no update
                // call.
                if (onMeetCallback != null) {
                    if (addedArray != null && !addedArray.isEmpty()) {
                        onMeetCallback.onMeetsCreated(addedArray);
                    }
                    if (updatedArray != null && !updatedArray.isEmpty()) {
                        onMeetCallback.onMeetsUpdated(updatedArray);
                    }
                    if (deletedArray != null && !deletedArray.isEmpty()) {
                        onMeetCallback.onMeetsDeleted(deletedArray);
                    }
                }
            }
        }
    }

    private void sendScheduleMeetRequest(String topic, long startTime, long endTime, String originalBinderId, String agenda, boolean enableAutoRecord, MxBinderSdk.OnResponseListener listener) {
        // Zero for either time is rejected, but a negative time passes and is then left out by the
        // checks below. Example: startTime -1 with endTime 5000 sends only scheduled_end_time
        // 5000.
        if (StringUtils.isEmpty(topic) || startTime == 0 || endTime == 0) {
            throw new IllegalArgumentException("<topic>, <startTime> or <endTime> must be specified");
        }

        JsonRequest req = new JsonRequest("SCHEDULE_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("topic", topic);
        // A missing original binder id or agenda is still sent here, as an empty string, whereas
        // sendUpdateMeetRequest leaves a null agenda out.
        req.addDataItem("original_board_id", StringUtils.isEmpty(originalBinderId)? "" : originalBinderId);
        req.addDataItem("agenda", StringUtils.isEmpty(agenda)? "" : agenda);
        req.addDataItem("is_flexible", false);
        if (startTime > 0) {
            req.addDataItem("scheduled_start_time", startTime);
        }
        if (endTime > 0) {
            req.addDataItem("scheduled_end_time", endTime);
        }
        // auto_recording is sent on every schedule request, as the string 1 or 0.
        req.addDataItem("auto_recording", enableAutoRecord ? "1" : "0");
        logger.info("sendScheduleMeetRequest(), request={}", req);
        binderSdk.sendRequest(req, listener);
    }

    private void sendUpdateMeetRequest(UserBinder meet, String topic, long startTime, long endTime, String agenda, boolean enableAutoRecord, MxBinderSdk.OnResponseListener listener) {
        JsonRequest req = new JsonRequest("UPDATE_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(meet.getBinderId());
        if (binderSdk.isSendNotificationOff(meet.getBinderId())) {
            req.setSilent(true);
        }

        // Topic is left out when empty and agenda when null. auto_recording is sent when on, or
        // when no other field is being updated.
        if (!StringUtils.isEmpty(topic)) {
            req.addDataItem("topic", topic);
        }
        if (agenda != null) {
            // A non-null empty agenda is sent as an empty string; only null leaves the key out.
            req.addDataItem("agenda", StringUtils.isEmpty(agenda)? "" : agenda);
        }
        if (startTime > 0) {
            req.addDataItem("scheduled_start_time", startTime);
        }
        if (endTime > 0) {
            req.addDataItem("scheduled_end_time", endTime);
        }
        // Example: updateMeetAutoRecording(false) has no topic, a null agenda and zero times, so
        // the second clause sends 0. updateMeetTopic with an empty topic reaches the same clause
        // and sends only auto_recording 0.
        if (enableAutoRecord || (StringUtils.isEmpty(topic) && agenda == null && startTime <= 0 && endTime <= 0)) {
            req.addDataItem("auto_recording", enableAutoRecord ? "1" : "0");
        }
        logger.info("sendUpdateMeetRequest(), request={}", req);
        binderSdk.sendRequest(req, listener);
    }

    private void handleScheduleMeetResponse(JsonResponse response, Interactor.Callback<UserBinder> callback) {
        logger.info("scheduleMeet(), response={}", response);
        JsonResponse.ResponseCodeType codeType = response.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            // Only the id is read from the response. The new meet gets the current user as its
            // object id, like meets built by the retrieve handlers, but it is not put into
            // meetBinders.
            String id = data.stringValueWithKey("id");
            UserBinder userBinder = new UserBinder();
            userBinder.setId(id);
            userBinder.setObjectId(binderSdk.getUserId());
            if (callback != null) {
                callback.onCompleted(userBinder);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private <T> void sendMeetRequest(UserBinder binder, String type, MxBinderSdk.OnResponseListener listener) {
        logger.info("sendRequest(), type={}", type);
        // An empty type is rejected before any request is built.
        if (StringUtils.isEmpty(type)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }

        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(requestId);
        req.setObjectId(binder.getBinderId());
        // The binder id is sent both as the object id and as the id data item.
        req.addDataItem("id", binder.getBinderId());
        logger.info("sendRequest(), request={}", req);
        binderSdk.sendRequest(req, listener);
    }
}
