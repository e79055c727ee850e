/*
 * Subscribes to one live session's board on the server and turns the updates it pushes into calls
 * on typed listener interfaces. subscribeEvents registers a subscribe listener under a fresh
 * request id and sends SUBSCRIBE_BOARD as a long request. Replies go to handleSubscribedData,
 * which reads either a "state" value or an "event" list and sends each event name to the matching
 * listeners. Each listener group is set on its own and checked for null before every call, so a
 * group that is not set simply misses its events. cleanup unsubscribes when a subscription is
 * active and then drops all listeners.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.Log;

import java.util.List;
import java.util.UUID;

public class LiveSessionEvents {
    private static String logTag = LiveSessionEvents.class.getSimpleName();

    private MxBinderSdk sdk;
    private String binderId;
    /**
     * Id under which the subscribe listener is registered; it is non-null only from
     * subscribeEvents until unsubscribeEvents, and cleanup uses it to decide whether to
     * unsubscribe.
     */
    private String subscribeRequestId;

    private OnSessionEventListener sessionListener;
    private OnVoiceEventListener voiceListener;
    private OnVideoEventListener videoListener;
    private OnScreenShareEventListener screenShareListener;
    private OnDocumentShareEventListener documentShareListener;
    private OnConnectionEventListener connectionListener;
    private OnRecordEventListener recordListener;

    public LiveSessionEvents(MxBinderSdk sdk, String binderId) {
        this.sdk = sdk;
        this.binderId = binderId;
    }

    public void cleanup() {
        Log.w(logTag, "cleanup mReqIdSubscribed=" + subscribeRequestId);
        // Skips unsubscribing when nothing was subscribed or unsubscribeEvents has already run, so
        // no needless UNSUBSCRIBE_BOARD request is sent.
        if (subscribeRequestId != null) {
            unsubscribeEvents();
        }

        // Listeners are cleared after unsubscribing; any event handled after this point reaches no
        // one, because every dispatch checks for null.
        voiceListener = null;
        screenShareListener = null;
        sessionListener = null;
        connectionListener = null;
        documentShareListener = null;
        recordListener = null;
        videoListener = null;
    }

    /*------------------------ Set/unset listeners ---------------------------------*/
    public static final int SCREEN_SHARE_STOPPED = 0;
    /**
     * Status codes carried by MEET_DS_STATUS_UPDATED events. Only STOPPED, STARTED, PAUSED and
     * RESUMED are dispatched in handleSubscribedData, so REMOTE_CONTROL (30) or any other value
     * produces no callback.
     */
    public static final int SCREEN_SHARE_STARTED = 10;
    public static final int SCREEN_SHARE_PAUSED = 20;
    public static final int SCREEN_SHARE_RESUMED = 25;
    public static final int SCREEN_SHARE_REMOTE_CONTROL = 30;

    /**
     * Session lifecycle callbacks. onSessionUpdated also fires on telephony readiness and after
     * the audio, video and screen-share conference start callbacks.
     */
    public static interface OnSessionEventListener {
        void onSessionReady();

        /**
         * Receives the elapsed_time value of a MEET_ELAPSED_TIME event, read as an int and widened
         * to long.
         */
        void onSessionTimeEasped(long time);

        void onSessionEnded();

        void onSessionExpired();

        void onSessionUpdated();

        void onPresenterChange();

        void onHostChange();
    }

    /**
     * Audio conference callbacks, one for each MEET_AUDIO_* event name.
     */
    public static interface OnVoiceEventListener {
        void onAudioConfStarted();

        void onAudioConfUpdated();

        void onAudioConfEnded();

        void onAudioMutedByHost();

        void onAudioUnmutedByHost();
    }

    public static interface OnVideoEventListener {
        void onVideoConfStarted();

        void onVideoConfUpdated();

        void onVideoConfEnded();
    }

    /**
     * The pageId arguments come from the event's page_id field; onScreenShareStopped also receives
     * null when page sharing stops.
     */
    public static interface OnScreenShareEventListener {
        void onScreenShareStarted(String pageId);

        void onScreenShareConfStarted();

        void onScreenSharePaused();

        void onScreenShareResumed();

        void onScreenShareStopped(String pageId);

        void onScreenShareConfUpdated();

        void onScreenShareConfEnded();
    }

    /**
     * Page sharing and laser pointer callbacks; laser coordinates are the event's laser_px and
     * laser_py values, passed on unchanged.
     */
    public static interface OnDocumentShareEventListener {
        void onPageSharingSwitched();

        void onPageSharingStopped();

        void onLaserPointerMoved(String pageId, long x, long y);

        void onLaserPointerCleared(String pageId);
    }

    public static interface OnConnectionEventListener {
        void onDisconnected();

        void onReconnected();
    }

    /**
     * Groups five listener types but leaves out screen share and recording. This class has no
     * setter that takes this type, so an implementation must still be passed to each matching
     * setter on its own.
     */
    public static interface OnAllSessionEventsListener
            extends OnSessionEventListener, OnVoiceEventListener, OnVideoEventListener,
            OnDocumentShareEventListener, OnConnectionEventListener {
    }

    public static interface OnRecordEventListener {
        /**
         * state is the raw integer in the "status" field of a MEET_RECORDING_UPDATE event.
         */
        void onRecordStateChanged(int state);
    }

    /**
     * Each setter replaces any earlier listener of its group, and passing null stops delivery for
     * that group.
     */
    public void setOnSessionEventCallback(OnSessionEventListener listenenr) {
        sessionListener = listenenr;
    }

    public void setOnVoiceEventCallback(OnVoiceEventListener listener) {
        voiceListener = listener;
    }

    public void setOnVideoEventCallback(OnVideoEventListener listener) {
        videoListener = listener;
    }

    public void setOnScreenShareEventCallback(OnScreenShareEventListener listener) {
        screenShareListener = listener;
    }

    public void setOnDocumentShareEventCallback(OnDocumentShareEventListener listener) {
        Log.d(logTag, "setOnDocumentShareEventCallback listener=" + listener);
        documentShareListener = listener;
    }

    public void setOnConnectionEventCallback(OnConnectionEventListener listener) {
        connectionListener = listener;
    }

    public void setOnRecordEventListener(OnRecordEventListener listener) {
        recordListener = listener;
    }

    /**
     * The listener is registered under the new request id before the long request is sent, so
     * replies that carry that id find their handler. Each call makes a new id and overwrites
     * subscribeRequestId.
     */
    public void subscribeEvents() {
        final JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD");
        subscribeRequestId = UUID.randomUUID().toString();
        request.setRequestId(subscribeRequestId);
        request.setObjectId(this.binderId);
        // onExecute handles updates pushed during the subscription, and onResponse handles the
        // reply to the request itself.
        sdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // A success with data is parsed; a success without data is still treated as
                // session ready. A pending response is ignored, and any other failure is reported
                // as session ended.
                if (response.isRequestSuccess()) {
                    if (response.getDatas() == null) {
                        // it should not execute here!
                        Log.e(logTag, "onExecute response.getDatas() IS NULL!");
                        if (sessionListener != null) {
                            sessionListener.onSessionReady();
                        }
                    } else {
                        handleSubscribedData(response.getDatas());
                    }
                } else if (!response.isRequestPending()) {
                    Log.e(logTag, "onExecute response=" + response + " requestId=" + requestId);
                    if (sessionListener != null) {
                        Log.e(logTag, "onExecute think it is session ended!");
                        sessionListener.onSessionEnded();
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "onResponse response=" + response + " requestId=" + requestId);
                // In the direct reply, anything that is not done is reported to the session
                // listener as the session ending.
                if (response.isRequestDone()) {
                    handleSubscribedData(response.getDatas());
                } else {
                    Log.e(logTag, "onResponse response=" + response);
                    if (sessionListener != null) {
                        Log.e(logTag, "onResponse think it is session ended!");
                        sessionListener.onSessionEnded();
                    }
                }
            }
        });

        sdk.sendLongRequest(request);
    }

    public void unsubscribeEvents() {
        Log.w(logTag, "unsubscribeEvents");

        // The listener is unregistered and the id cleared before UNSUBSCRIBE_BOARD is sent, so
        // later pushes are not dispatched and a following cleanup does not unsubscribe again.
        sdk.unregisterSubscribeListener(subscribeRequestId);
        subscribeRequestId = null;

        final JsonRequest request = new JsonRequest("UNSUBSCRIBE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        // The outcome is only logged; no listener or caller is told whether unsubscribing
        // succeeded.
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestDone()) {
                    Log.d(logTag, "unsubscribeEvents onReponse response=" + response);
                } else {
                    Log.e(logTag, "unsubscribeEvents onResponse response=" + response);
                }
            }
        });
    }

    //----------------------- Handle events -----------------------------------------

    private void handleSubscribedData(JsonResponseData dataResp) {
        // A payload with a "state" key is handled only as a state change, even if it also carries
        // events; an "event" payload may hold several events, handled in list order.
        Log.d(logTag, "onSubscribed dataResp = " + dataResp + " this=" + this);
        if (dataResp == null) {
            Log.e(logTag, "onSubscribed dataResp IS NULL!");
            return;
        }

        if (dataResp.hasKey("state")) {
            String meetState = dataResp.stringValueWithKey("state");
            Log.d(logTag, "onSubscribed meetState= " + meetState);
            // BOARD_STATE_READY and BOARD_STATE_UPTODATE produce no callback, only
            // MEET_STATE_UPTODATE signals session ready, and any other state is ignored.
            if ("BOARD_STATE_READY".equals(meetState)) {
                // nothing to do for this state
            } else if ("BOARD_STATE_UPTODATE".equals(meetState)) {
                Log.w(logTag, "");
            } else if ("MEET_STATE_UPTODATE".equals(meetState)) {
                if (sessionListener != null) {
                    sessionListener.onSessionReady();
                }
            }
        } else if (dataResp.hasKey("event")) {
            List<JsonResponseData> events = dataResp.datasWithKey("event");
            for (JsonResponseData eventResp : events) {
                String eventName = eventResp.stringValueWithKey("name");
                Log.d(logTag, "onSubscribed eventName= " + eventName);
                // Event names with no case here are ignored silently.
                switch (eventName) {
                    case "MEET_TELEPHONY_CONF_READY":
                        if (sessionListener != null) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_AUDIO_CONF_STARTED":
                        if (voiceListener != null) {
                            voiceListener.onAudioConfStarted();
                        }

                        if (sessionListener != null) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_AUDIO_CONF_UPDATED":
                        if (voiceListener != null) {
                            voiceListener.onAudioConfUpdated();
                        }
                        break;
                    case "MEET_AUDIO_CONF_ENDED":
                        if (voiceListener != null) {
                            voiceListener.onAudioConfEnded();
                        }
                        break;
                    case "MEET_AUDIO_MUTED_BY_HOST":
                        if (voiceListener != null) {
                            voiceListener.onAudioMutedByHost();
                        }
                        break;
                    case "MEET_AUDIO_UNMUTED_BY_HOST":
                        if (voiceListener != null) {
                            voiceListener.onAudioUnmutedByHost();
                        }
                        break;
                    case "MEET_VIDEO_CONF_STARTED":
                        if (videoListener != null) {
                            videoListener.onVideoConfStarted();
                        }

                        if (sessionListener != null) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_VIDEO_CONF_UPDATED":
                        if (videoListener != null) {
                            videoListener.onVideoConfUpdated();
                        }
                        break;
                    case "MEET_VIDEO_CONF_ENDED":
                        if (videoListener != null) {
                            videoListener.onVideoConfEnded();
                        }
                        break;
                    case "MEET_DS_CONF_STARTED":
                        if (screenShareListener != null) {
                            screenShareListener.onScreenShareConfStarted();
                        }

                        if (sessionListener != null) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_DS_CONF_UPDATED":
                        if (screenShareListener != null) {
                            screenShareListener.onScreenShareConfUpdated();
                        }
                        break;
                    case "MEET_DS_CONF_ENDED":
                        if (screenShareListener != null) {
                            screenShareListener.onScreenShareConfEnded();
                        }
                        break;
                    case "MEET_DS_STATUS_UPDATED":
                        if (screenShareListener != null) {
                            // The status is read as a long and narrowed to int before it is
                            // matched, so 20 calls onScreenSharePaused and 10 calls
                            // onScreenShareStarted with the event's page_id.
                            int status = (int) eventResp.longValueWithKey("status");
                            String pageItemId = eventResp.stringValueWithKey("page_id");
                            switch (status) {
                                case SCREEN_SHARE_STARTED:
                                    screenShareListener.onScreenShareStarted(pageItemId);
                                    break;
                                case SCREEN_SHARE_PAUSED:
                                    screenShareListener.onScreenSharePaused();
                                    break;
                                case SCREEN_SHARE_RESUMED:
                                    screenShareListener.onScreenShareResumed();
                                    break;
                                case SCREEN_SHARE_STOPPED:
                                    screenShareListener.onScreenShareStopped(pageItemId);
                                    break;
                            }
                        }
                        break;
                    // Annotation enable and disable events are accepted but produce no callback.
                    case "MEET_ANNOTATION_ENABLED":
                        break;
                    case "MEET_ANNOTATION_DISABLED":
                        break;
                    case "MEET_ELAPSED_TIME":
                        int elapsedTime = eventResp.intValueWithKey("elapsed_time");
                        if (sessionListener != null) {
                            sessionListener.onSessionTimeEasped(elapsedTime);
                        }
                        break;
                    case "MEET_ENDED":
                        if (sessionListener != null) {
                            sessionListener.onSessionEnded();
                        }
                        break;
                    case "MEET_PAGE_SHARING_STOPPED":
                        if (documentShareListener != null) {
                            documentShareListener.onPageSharingStopped();
                        }

                        if (screenShareListener != null) {
                            // Stopping page sharing also tells the screen share listener to stop,
                            // with no page id.
                            screenShareListener.onScreenShareStopped(null);
                        }
                        break;
                    case "MEET_PAGE_SHARING_SWITCHED":
                        if (documentShareListener != null) {
                            documentShareListener.onPageSharingSwitched();
                        }
                        break;
                    case "MEET_LASER_POINT_MOVED":
                        if (documentShareListener != null) {
                            String pageId = eventResp.stringValueWithKey("page_id");
                            long laser_px = eventResp.longValueWithKey("laser_px");
                            long laser_py = eventResp.longValueWithKey("laser_py");
                            documentShareListener.onLaserPointerMoved(pageId, laser_px, laser_py);
                        }
                        break;
                    case "MEET_LASER_POINT_CLEARED":
                        if (documentShareListener != null) {
                            String pageId = eventResp.stringValueWithKey("page_id");
                            documentShareListener.onLaserPointerCleared(pageId);
                        }
                        break;
                    case "MEET_DISCONNECTED":
                        if (connectionListener != null) {
                            connectionListener.onDisconnected();
                        }
                        break;
                    case "MEET_RECONNECTED":
                        if (connectionListener != null) {
                            connectionListener.onReconnected();
                        }
                        break;
                    case "MEET_EXPIRED":
                        if (sessionListener != null) {
                            sessionListener.onSessionExpired();
                        }
                        break;

                    case "MEET_RECORDING_UPDATE":
                        // The status is read before the null check, so it is parsed even when no
                        // record listener is set.
                        int state = eventResp.intValueWithKey("status");
                        if (recordListener != null) {
                            recordListener.onRecordStateChanged(state);
                        }
                        break;

                    case "MEET_PRESENTER_CHANGED":
                        if (sessionListener != null) {
                            sessionListener.onPresenterChange();
                        }
                        break;

                    case "MEET_HOST_CHANGED":
                        if (sessionListener != null) {
                            sessionListener.onHostChange();
                        }
                        break;

                }
            }
        }
    }


}
