/*
 * Follows one meeting's join status and roster changes through a long-lived SDK subscription and
 * forwards them to an OnMeetStatusCallback. init must run first, since subscribe and unsubscribe
 * read the stored meeting. subscribe keeps the request id it generates; unsubscribe reuses that id
 * for the UNSUBSCRIBE request and to remove the listener, then clears it. The listener turns each
 * rosters item into a roster enter or leave call, and each event item into a not-joined or
 * meet-ended call.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetStatusInteractorImpl implements MeetStatusInteractor {

    private static final Logger logger = LoggerFactory.getLogger(MeetStatusInteractorImpl.class);

    private MxBinderSdk sdk = SdkFactory.getBinderSdk();
    private UserBinder meet;
    private MeetStatusInteractor.OnMeetStatusCallback callback;
    /**
     * Id of the current subscription, or null when none is active. It is the key shared by the
     * listener registration, the subscribe request and the unsubscribe request, and each subscribe
     * replaces it with a new id.
     */
    private String requestId;

    @Override
    public void init(UserBinder meet, MeetStatusInteractor.OnMeetStatusCallback callback) {
        this.meet = meet;
        this.callback = callback;
    }

    @Override
    public void subscribe() {
        //subscribe user roster change and meet status event
        JsonRequest req = new JsonRequest("SUBSCRIBE_MEET_JOIN_STATUS");
        this.requestId = UUID.randomUUID().toString();
        req.setRequestId(this.requestId);
        req.addDataItem("meet_key", meet.getSessionKey());
        logger.info("subscribe(), req={}", req);
        // The listener is registered under the request id before the long request is sent, so it
        // is already in place for any response tagged with that id.
        sdk.registerSubscribeListener(this.requestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // An answer given at once is the subscription's result; only its failure is told,
                // as onResponse tells a later one.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    onResponse(response, requestId);
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A failed response is told through onSubscribeMeetFailed; a pending one is not.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Within one response, all roster items are handled before any event items, so
                    // a callback sees roster changes first.
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> dataRosters = data.datasWithKey("rosters");
                        if (dataRosters != null) {
                            for (JsonResponseData item : dataRosters) {
                                final String id = item.stringValueWithKey("id");
                                final String operation = item.stringValueWithKey("operation");
                                // A roster object is built for every item, even when its operation
                                // is neither ADD nor DELETE and nothing is reported. For example,
                                // rosters [{id r1, ADD}, {id r2, DELETE}] yields onUserRosterEnter
                                // for r1, then onUserRosterLeft for r2.
                                SessionRoster roster = new SessionRoster(sdk, meet.getBinderId(), id);
                                if ("ADD".equals(operation)) {
                                    if (callback != null) {
                                        callback.onUserRosterEnter(roster);
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    if (callback != null) {
                                        callback.onUserRosterLeft(roster);
                                    }
                                }
                            }
                        }

                        List<JsonResponseData> dataEvents = data.datasWithKey("event");
                        if (dataEvents != null) {
                            for (JsonResponseData itemData : dataEvents) {
                                String eventName = itemData.stringValueWithKey("name");
                                // Event names other than these two are ignored.
                                if ("MEET_STATUS_USER_NOT_JOINED".equals(eventName)) {
                                    if (callback != null) {
                                        callback.onUserNotJoin();
                                    }
                                } else if ("MEET_ENDED".equals(eventName)) {
                                    if (callback != null) {
                                        callback.onMeetEnded();
                                    }
                                }
                            }
                        }
                    }
                } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR && callback != null) {
                    callback.onSubscribeMeetFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
        sdk.sendLongRequest(req);
    }

    @Override
    public void unsubscribe() {
        // Does nothing when no subscription is active, so calling it twice, or before subscribe,
        // sends no request.
        if (!StringUtils.isEmpty(this.requestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_MEET_JOIN_STATUS");
            req.setRequestId(this.requestId);
            req.addDataItem("meet_key", meet.getSessionKey());
            // The unsubscribe request is sent with no response listener, so its result is not
            // reported.
            sdk.sendRequest(req, null);
            sdk.unregisterSubscribeListener(this.requestId);
            // Clearing the id lets a later subscribe start a fresh subscription with a new id.
            this.requestId = null;
        }
    }
}
