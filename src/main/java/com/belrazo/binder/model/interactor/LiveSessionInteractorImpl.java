/*
 * Runs one live meeting session over a JSON request/response SDK and keeps local caches of the
 * meeting's participants, files and pages. A start or join request returns the meeting's binder id
 * and meet key, and almost every later request is aimed at that binder id. Once the session
 * reports it is ready, the code subscribes to the roster list and the file/page list. Those
 * subscriptions fill participantsById, filesById, pagesById and allPages and pass each change on
 * to the registered listeners. The expected order is init, then a start or join, then cleanup.
 * Server log lines are buffered until a binder id exists and are then posted together.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds mutable session state that SDK callbacks and caller methods both read and write, and
 * nothing here synchronizes access. Keeping all calls on one thread is what keeps the maps and
 * lists consistent.
 */
public class LiveSessionInteractorImpl implements LiveSessionInteractor {
    private static final String logTag = LiveSessionInteractorImpl.class.getSimpleName();

    /**
     * Set only by init. Most methods dereference it, so init must run before anything else.
     */
    private MxBinderSdk sdk;

    /**
     * Owns the event subscriptions for the current meeting. subscribeEvents replaces it on each
     * start or join, and cleanup discards it.
     */
    private LiveSessionEvents mSessionEvents;
    private OnLiveSessionEventListener sessionListener;
    private OnSessionRosterEventsListener rosterListener;

    /**
     * Request ids of the live roster and page subscriptions. A null value means no subscription is
     * registered, which lets unsubscribe run more than once.
     */
    private String rosterSubscribeId;
    private String pagesSubscribeId;

    /**
     * Caches the last roster that getMyRoster resolved. That method reassigns it on every call, so
     * it is only as current as the latest call.
     */
    private SessionRoster myRoster;
    /**
     * Participants keyed by participant id. addRoster, getMyRoster and removeRoster all use this
     * same map, so a roster is tracked once under its id.
     */
    private HashMap<String, Participant> participantsById = new HashMap<>();

    /**
     * Flags set and cleared by the conference events. When a flag is true, the matching isXxxReady
     * method returns early without asking the SDK.
     */
    private boolean audioConfActive;
    private boolean videoConfActive;
    private boolean screenShareConfActive;
    private OnSharingStatusListener sharingStatusListener;

    /**
     * Meeting binder id and meet key, both written by handleMeetResponse. Until a start or join
     * succeeds they are null and the binder-scoped requests have no target.
     */
    private String binderId;
    private String meetKey;
    private BinderObject binderObject;
    /**
     * Files and pages keyed by their item ids. A page seen in a snapshot or in a change is reused
     * through these maps, so every list holds the same object for a given id.
     */
    private Map<String, BinderFile> filesById;
    private Map<String, BinderPage> pagesById;
    /**
     * Ordered list of every known page, appended as pages arrive. getAllPages hands out this same
     * list object.
     */
    private List<EntityBase> allPages = new ArrayList<>();
    private List<OnFilePageEventListener> filePageListeners = new ArrayList<>();
    /**
     * Log entries waiting to be sent. postServerLog drains the buffer only once an SDK and a
     * binder id are available.
     */
    private List<ServerLogObject> serverLogs = new ArrayList<>();
    /**
     * Only allocates the id maps. The SDK and the listeners come later through init.
     */
    public LiveSessionInteractorImpl() {
        Log.w(logTag, "LiveSessionInteractorImpl constructor");
        filesById = new HashMap<>();
        pagesById = new HashMap<>();
    }

    @Override
    public void init(MxBinderSdk sdk, OnLiveSessionEventListener listener, OnSessionRosterEventsListener rosterListener) {
        Log.w(logTag, "init");
        this.sdk = sdk;
        this.sessionListener = listener;
        this.rosterListener = rosterListener;
    }

    @Override
    public void cleanup() {
        Log.w(logTag, "cleanup");
        if (mSessionEvents != null) {
            mSessionEvents.cleanup();
            mSessionEvents = null;
        }

        unsubscribeRosters();
        unsubscribePages();

        rosterListener = null;
        sessionListener = null;
        sharingStatusListener = null;
    }

    @Override
    public void startMeet(final String topic, final Interactor.Callback<String> callback) {
        startMeet(topic, null, callback);
    }

    @Override
    public void startMeet(final String topic, final String originalBinderId, final Interactor.Callback<String> callback) {
        requestStartMeet(topic, null, originalBinderId, false, callback);
    }

    @Override
    public void startMeet(final String topic, final String meetBinderId, final boolean enableRecord, final Interactor.Callback<String> callback) {
        requestStartMeet(topic, meetBinderId, null, enableRecord, callback);
    }

    /**
     * Shared body of the three startMeet overloads. Empty topic or ids are left out of the request
     * entirely, but auto_recording is always sent. For example, topic "Sync" with no ids and
     * enableRecord false sends only topic and auto_recording=false. On success the callback is not
     * completed here: handleMeetResponse subscribes to events, and the callback receives the meet
     * key only when the session reports ready.
     */
    private void requestStartMeet(final String topic, final String meetBinderId, final String originalBinderId, final boolean enableRecord, final Interactor.Callback<String> callback) {
        JsonRequest request = new JsonRequest("START_MEET");
        final String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);

        if (!StringUtils.isEmpty(topic))
            request.addDataItem("topic", topic);
        if (!StringUtils.isEmpty(originalBinderId))
            request.addDataItem("original_board_id", originalBinderId);
        if (!StringUtils.isEmpty(meetBinderId))
            request.addDataItem("board_id", meetBinderId);
        request.addDataItem("auto_recording", enableRecord);

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    handleMeetResponse(resp.getDatas(), callback);
                } else if (resp.isRequestDone()) {
                    int errorCode = resp.getErrorCode();
                    String errorMessage = resp.getErrorDescription();
                    Log.e(logTag, "startMeet, OnResponse = " + errorCode + " desc=" + errorMessage);
                    callback.onError(errorCode, errorMessage);
                } else {
                    Log.e(logTag, "startMeet, OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    @Override
    public void joinMeet(final String sessionId, final Interactor.Callback<String> callback) {
        JsonRequest request = new JsonRequest("JOIN_MEET");
        final String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        // An empty session id is not sent, and the server then decides how to answer a join with
        // no key.
        if (!TextUtils.isEmpty(sessionId))
            request.addDataItem("meet_key", sessionId);

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    handleMeetResponse(resp.getDatas(), callback);

                } else if (resp.isRequestDone()) {
                    int errorCode = resp.getErrorCode();
                    String errorMessage = resp.getErrorDescription();
                    Log.e(logTag, "joinMeet OnResponse = " + errorCode + " desc=" + errorMessage);
                    callback.onError(errorCode, errorMessage);
                } else {
                    Log.e(logTag, "joinMeet OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    @Override
    public void leaveMeet(final Interactor.Callback<Boolean> callback) {
        postServerLog(logTag, "leaveMeet mSessionId=" + meetKey);
        // Without a meet key there is nothing to leave, so the callback completes at once with
        // true.
        if (!TextUtils.isEmpty(meetKey)) {
            JsonRequest request = new JsonRequest("LEAVE_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.addDataItem("meet_key", meetKey);
            sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String reqId) {
                    // A pending reply counts as a completed leave, so the caller is not held
                    // waiting for the final answer.
                    if (resp.isRequestSuccess() || resp.isRequestPending()) {
                        callback.onCompleted(true);
                    } else {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            });

        } else {
            if (null != callback)
                callback.onCompleted(true);
            else
                Log.w(logTag, "leaveMeet mSessionId is null!");
        }
    }

    @Override
    public void endMeet(final Interactor.Callback<Boolean> callback) {
        if (sdk == null) {
            Log.w(logTag, "endMeet mSdk is null!");
            if (null != callback)
                callback.onError(2, "Internal SDK isn't avaiable!");

            return;
        }
        if (!TextUtils.isEmpty(meetKey)) {
            final JsonRequest request = new JsonRequest("END_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.addDataItem("meet_key", meetKey);

            sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String reqId) {
                    // Pending replies are ignored. Only a finished request, whether it succeeded
                    // or failed, reaches the callback.
                    if (resp.isRequestDone()) {
                        if (resp.isRequestSuccess()) {
                            callback.onCompleted(true);
                        } else {
                            Log.w(logTag, "endMeet response=" + resp.toString());
                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void switchToPage(final String pageID, final Interactor.Callback<Void> callback) {
        if (sdk == null) {
            Log.w(logTag, "switchToPage mSdk is null!");

            if (callback != null)
                callback.onError(2, "Internal SDK isn't avaiable!");

            return;
        }

        JsonRequest request = new JsonRequest("SWITCH_PAGE");
        request.setObjectId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("page_id", pageID);

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    if (callback != null)
                        callback.onCompleted(null);

                } else {
                    Log.e(logTag, "switchToPage to " + pageID + " failed");
                    if (callback != null)
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setPresenterTo(final Participant participant, final Interactor.Callback<Boolean> callback) {
        JsonRequest request = new JsonRequest("SET_PRESENTER");
        request.setObjectId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("roster_id", ((SessionRoster) participant).getId());

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(logTag, "setPresenterTo failed to set presenter to " + ((SessionRoster) participant).getEmail());
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setPresenterToSelf(final Interactor.Callback<Boolean> callback) {
        Participant myRoster = getMyRoster();
        setPresenterTo(myRoster, callback);
    }

    @Override
    public void setHostTo(final Participant participant, final Interactor.Callback<Boolean> callback) {
        JsonRequest request = new JsonRequest("SET_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("roster_id", ((SessionRoster) participant).getId());

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(logTag, "setHostTo failed to set host to " + ((SessionRoster) participant).getEmail());
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void reclaimHost(final Interactor.Callback<Boolean> callback) {
        JsonRequest request = new JsonRequest("RECLAIM_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(logTag, "reclaimHost: failed with error=" + resp.getErrorDescription());
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void sameUser(SessionRoster roster, SessionRoster joinedRoster, final Interactor.Callback<Void> callback) {

        if (roster == null || joinedRoster == null) {
            if (null != callback)
                callback.onError(0, null);
            return;
        }

        final JsonRequest request = new JsonRequest("MATCH_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.setItemId(roster.getId());
        request.addDataItem("roster_id", joinedRoster.getId());

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    if (null != callback)
                        callback.onCompleted(null);
                } else {
                    if (null != callback)
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public boolean isAudioConfReady() {
        if (audioConfActive) {
            return true;
        }
        return sdk.getPropertyBoolValue(binderId, null, "is_audio_conf_in_progress");
    }

    @Override
    public boolean isVideoConfReady() {
        if (videoConfActive) {
            return true;
        }
        return sdk.getPropertyBoolValue(binderId, null, "is_video_conf_in_progress");
    }

    @Override
    public boolean isScreenShareConfReady() {
        if (screenShareConfActive) {
            return true;
        }
        return sdk.getPropertyBoolValue(binderId, null, "desktop_share_is_in_progress");
    }

    @Override
    public boolean isPresenter() {
        if (sdk == null) return false;
        return sdk.getPropertyBoolValue(binderId, null, "is_presenter");
    }

    @Override
    public boolean isHost() {
        if (sdk == null) return false;
        return sdk.getPropertyBoolValue(binderId, null, "is_host");
    }

    @Override
    public Participant getParticipantBySSRC(long ssrc) {
        Participant result = null;
        for (Participant participant : participantsById.values()) {
            if (((SessionRoster) participant).getSsrc() == ssrc) {
                result = participant;
                break;
            }
        }

        return result;
    }

    @Override
    public Participant getParticipantByRosterId(String rosterId) {

        return participantsById.get(rosterId);
    }

    @Override
    public BinderPage getSharingPage() {
        BinderPage page = null;
        if (null != sdk && null != binderId) {
            String sharingPageItemId = sdk.getPropertyStringValue(binderId, null, "page_share_sharing_page");
            if (StringUtils.isNotEmpty(sharingPageItemId)) {
                page = pagesById.get(sharingPageItemId);
                if (null == page) {
                    page = new BinderPage();
                    page.setObjectId(binderId);
                    page.setId(sharingPageItemId);
                    pagesById.put(sharingPageItemId, page);
                }
            }
        }

        return page;
    }

    @Override
    public BinderPage getPageById(String pageId) {
        if (pageId == null) return null;
        return pagesById.get(pageId);
    }

    @Override
    public int getRecordingState() {
        if (sdk == null) return 0;

        return sdk.getPropertyIntValue(binderId, null, "recording_status");
    }

    @Override
    public Participant getMyRoster() {

        SessionRoster me = null;
        if (null == binderId) {
            Log.e(logTag, "getMyRoster, Meet isn't initialized!");
        } else {
            String itemId = sdk.getPropertyStringValue(binderId, "", "myself_roster");
            String rosterId = sdk.getPropertyStringValue(binderId, itemId, "id");
            myRoster = (SessionRoster) participantsById.get(rosterId);
            if (myRoster == null) {
                Log.w(logTag, "getMyRoster, don't find the roster, create new one!");

                myRoster = new SessionRoster(sdk, binderId, itemId);
                participantsById.put(rosterId, myRoster);
            }
            me = myRoster;
        }

        return me;
    }

    @Override
    public String getSessionTopic() {

        String topic = "";

        if (sdk == null || TextUtils.isEmpty(binderId)) return topic;

        topic = sdk.getPropertyStringValue(binderId, "", "topic");

        return topic;
    }

    @Override
    public String getSessionKey() {
        return meetKey;
    }

    @Override
    public String getBinderId() { return binderId; }

    @Override
    public UserBinder getUserBinder() {

        UserBinder binder = null;
        String userBinderId = sdk.getPropertyStringValue(binderId, "", "user_board");
        if (!StringUtils.isEmpty(userBinderId)) {
            binder = new UserBinder();
            binder.setId(userBinderId);
            binder.setObjectId(sdk.getUserId());
        }

        return binder;
    }

    @Override
    public boolean hasDSPage() {

        boolean foundDSPage = false;
        for (BinderPage page : pagesById.values()) {
            if (page.getType() == Constants.BinderPageType.PAGE_TYPE_DESKTOPSHARE) {
                foundDSPage = true;
                break;
            }
        }

        return foundDSPage;
    }

    @Override
    public void stopPageSharing(final Interactor.Callback<Void> callback) {

        if (sdk == null) {
            if (callback != null)
                callback.onCompleted(null);

            return;
        }

        JsonRequest request = new JsonRequest("STOP_PAGE_SHARING");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    if (callback != null)
                        callback.onCompleted(null);

                } else {
                    if (callback != null)
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });

    }

    @Override
    public boolean isFileShareStarted() {

        boolean isPageSwitched = false;
        if (isPageSwitched()) {
            BinderPage sharePage = getSharingPage();
            if (sharePage != null)
                isPageSwitched = !sharePage.isScreenShare();
        }

        return isPageSwitched;
    }

    @Override
    public boolean isScreenShareStarted() {

        boolean isScreenShareOn = false;
        if (isPageSwitched()) {

            BinderPage sharePage = getSharingPage();
            if (sharePage != null) {
                isScreenShareOn = sharePage.isScreenShare();
            }
        }

        return isScreenShareOn;
    }

    @Override
    public boolean isPageSwitched() {
        boolean switched = false;
        if (sdk != null && !TextUtils.isEmpty(binderId)) {
            switched = sdk.getPropertyBoolValue(binderId, null, "page_share_is_started");
            Log.d(logTag, "isPageSwitched switched=" + switched);
        }

        return switched;
    }

    @Override
    public void inviteToMeet(List<String> listEmails, List<String> listUserIds, List<String> listUniqueIds, List<String> listTeamIds, Map<String, List<String>> mapCrossOrgIds, String message, final Interactor.Callback<Void> callback) {

        JsonRequest req = new JsonRequest("MEET_INVITE_IN_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);

        if (sdk.isSendNotificationOff(binderId))
            req.setSilent(true);

        if (listEmails != null && !listEmails.isEmpty())
            req.addDataItem("emails", listEmails);

        if (listUserIds != null && !listUserIds.isEmpty())
            req.addDataItem("user_ids", listUserIds);

        if (listUniqueIds != null && !listUniqueIds.isEmpty())
            req.addDataItem("unique_ids", listUniqueIds);

        if (listTeamIds != null && !listTeamIds.isEmpty())
            req.addDataItem("team_ids", listTeamIds);

        // The cross-org map is turned into a list of objects, one per org. For example, {"o1":
        // ["u1", "u2"]} becomes [{"org_id": "o1", "unique_ids": ["u1", "u2"]}].
        if (mapCrossOrgIds != null && !mapCrossOrgIds.isEmpty()) {
            List<Map<String, Object>> listCrossOrgs = new ArrayList<>();

            Set<String> setOrgIds = mapCrossOrgIds.keySet();
            for (String orgId : setOrgIds) {
                Map<String, Object> crossOrgMap = new HashMap<>();
                crossOrgMap.put("org_id", orgId);
                crossOrgMap.put("unique_ids", mapCrossOrgIds.get(orgId));
                listCrossOrgs.add(crossOrgMap);
            }

            req.addDataItem("cross_org_unique_ids", listCrossOrgs);
        }

        Log.d(logTag, "inviteToMeet(), req=" + req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback)
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Opens the single file/page subscription. Any earlier one is dropped first, so updates never
     * arrive twice. The listener is registered before the long request is sent, so it is in place
     * when the first reply comes in. onExecute goes to the snapshot handler and onResponse goes to
     * the change handler.
     */
    private void retrievePages(final Interactor.Callback<List<EntityBase>> callback) {

        unsubscribePages();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        pagesSubscribeId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(pagesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String reqId) {
                handlePagesResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                handlePagesUpdate(resp);
            }
        });
        req.setRequestId(pagesSubscribeId);
        req.setObjectId(binderId);
        req.setSubscribe(true);
        // The is_load_pages filter asks for each file's pages to come with the file list, which
        // handlePagesResponse reads under each file.
        req.addFilter("is_load_pages");
        req.addDataItem("property", "files");

        Log.d(logTag, "retrievePages(), req=" + req);
        sdk.sendLongRequest(req);
    }

    @Override
    public void deletePage(final BinderPage page, final Interactor.Callback<Void> callback) {

        if (null == page) {
            Log.w(logTag, "deletePage(), <page> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_DELETE_PAEG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.addDataItem("pages", Arrays.asList(page.getId()));
        if (sdk.isSendNotificationOff(binderId))
            req.setSilent(true);

        Log.d(logTag, "deletePage(), req=" + req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                // Here success is judged by the response code type instead of isRequestSuccess.
                JsonResponse.ResponseCodeType codeType = resp.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback)
                        callback.onCompleted(null);
                } else {
                    if (null != callback)
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public List<EntityBase> getAllPages() {
        return allPages;
    }

    @Override
    public void addOnFilePageEventListener(OnFilePageEventListener listener) {
        this.filePageListeners.add(listener);
    }

    @Override
    public void removeOnFilePageEventListener(OnFilePageEventListener listener) {
        this.filePageListeners.remove(listener);
    }

    @Override
    public void setOnSharingStatusListener(final OnSharingStatusListener listener) {
        this.sharingStatusListener = listener;
    }

    @Override
    public void postServerLog(String tag, String message) {
        serverLogs.add(new ServerLogObject(tag, message));

        if ((null == sdk) || TextUtils.isEmpty(binderId)) {
            Log.e(logTag, "postServerLog isdk is invalid!");
            return;
        }

        if (serverLogs.size() >= 1) {

            JsonRequest request = new JsonRequest("POST_LOG");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binderId);

            JSONArray arrayLog = new JSONArray();
            try {
                // Each buffered entry becomes an object holding the platform and the entry's text.
                for (ServerLogObject log : serverLogs) {
                    JSONObject jsonLog = new JSONObject();
                    jsonLog.put("platform", "Android");
                    jsonLog.put("message", log.toString());
                    arrayLog.put(jsonLog);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            request.addDataItem("log", arrayLog);

            sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String reqId) {
                    if (!resp.isRequestSuccess()) {
                        Log.e(logTag, "postServerLog->onResponse error=" + resp.getErrorDescription());
                    }
                }
            });

            // The buffer is cleared right after sending, without waiting for the reply, so a
            // failed post drops those entries.
            serverLogs.clear();
        }
    }

    /**
     * Stores the meeting's binder id and meet key from the start or join reply, then subscribes to
     * session events. The meeting callback is passed on and completed only on session ready.
     */
    private void handleMeetResponse(JsonResponseData datas, final Interactor.Callback<String> callback) {
        binderId = datas.stringValueWithKey("board_id");
        binderObject = new BinderObject();
        binderObject.setObjectId(binderId);
        meetKey = datas.stringValueWithKey("meet_key");
        subscribeEvents(callback);
    }

    /**
     * The event listeners are built once per LiveSessionEvents instance. A later start or join
     * drops the earlier instance and builds a new one for the current binder and callback.
     */
    private void subscribeEvents(final Interactor.Callback<String> callback) {
        // A previous meeting's events are disposed of first so its callbacks stop arriving
        // alongside the new ones.
        if (mSessionEvents != null) {
            mSessionEvents.cleanup();
            mSessionEvents = null;
        }
        if (mSessionEvents == null) {
            mSessionEvents = new LiveSessionEvents(sdk, binderId);

            mSessionEvents.setOnSessionEventCallback(new LiveSessionEvents.OnSessionEventListener() {
                @Override
                public void onSessionReady() {
                    Log.w(logTag, "subscribeEvents->onSessionReady");
                    postServerLog(logTag, "onSessionReady retrieve pages");

                    // Roster and page subscriptions start only once the session is ready, because
                    // both need the binder to be loaded.
                    subscribeRosters();

                    retrievePages(null);

                    // The caller learns the meet key here, after the subscriptions have been sent,
                    // so a participant query right after completion hits a live roster
                    // subscription.
                    if (callback != null)
                        callback.onCompleted(meetKey);

                    // Reports a share already in progress when joining. Screen share is checked
                    // first, so a screen-share page reports screen share and never file share.
                    if (isScreenShareStarted()) {
                        if (sharingStatusListener != null) {
                            sharingStatusListener.onScreenShareStateChanged(ScreenShareProvider.ScreenShareStatus.Started);
                        }
                    } else if (isFileShareStarted()) {
                        if (sharingStatusListener != null) {
                            sharingStatusListener.onFileShareStateChanged(true);
                        }
                    }
                }

                @Override
                public void onSessionTimeEasped(long timeInSeconds) {
                    Log.d(logTag, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
                    postServerLog(logTag, "onSessionTimeEasped timeInSeconds=" + timeInSeconds);
                    if (sessionListener != null) {
                        sessionListener.onSessionTimeElapsed(timeInSeconds);
                    }
                }

                @Override
                public void onSessionUpdated() {
                    Log.d(logTag, "onSessionUpdated ");
                    if (sessionListener != null) {
                        sessionListener.onSessionUpdated();
                    }
                }

                @Override
                public void onSessionExpired() {
                    Log.d(logTag, "onSessionExpired ");
                    postServerLog(logTag, "onSessionExpired");
                    if (sessionListener != null) {
                        sessionListener.onSessionExpired();
                    }
                }

                @Override
                public void onSessionEnded() {
                    Log.d(logTag, "onSessionEnded ");
                    postServerLog(logTag, "onSessionEnded");
                    if (sessionListener != null) {
                        sessionListener.onSessionEnded();
                    }
                }

                @Override
                public void onPresenterChange() {
                    postServerLog(logTag, "onPresenterChange");
                    if (rosterListener != null) {
                        rosterListener.onPresenterChanged();
                    }
                }

                @Override
                public void onHostChange() {
                    postServerLog(logTag, "onPresenterChange");
                    if (rosterListener != null) {
                        rosterListener.onHostChanged();
                    }
                }

            });

            mSessionEvents.setOnConnectionEventCallback(new LiveSessionEvents.OnConnectionEventListener() {
                // Tracks whether this listener instance has seen a disconnect, so a reconnect is
                // forwarded only after a disconnect was reported.
                boolean isDisconnected = false;

                @Override
                public void onDisconnected() {
                    Log.d(logTag, "onDisconnected ");
                    postServerLog(logTag, "onDisconnected");
                    if (sessionListener != null) {
                        sessionListener.onSessionDisconnected();
                    }
                    isDisconnected = true;
                }

                @Override
                public void onReconnected() {
                    Log.d(logTag, "onReconnected ");
                    postServerLog(logTag, "onReconnected isDisconnected=" + isDisconnected);
                    if (sessionListener != null && isDisconnected) {
                        sessionListener.onSessionReconnected();
                    }
                }
            });

            mSessionEvents.setOnVoiceEventCallback(new LiveSessionEvents.OnVoiceEventListener() {
                @Override
                public void onAudioConfStarted() {
                    postServerLog(logTag, "onAudioConfStarted");
                    // Started and updated both set the cached flag that isAudioConfReady reads,
                    // and ended clears it.
                    audioConfActive = true;
                }

                @Override
                public void onAudioConfUpdated() {
                    postServerLog(logTag, "onAudioConfUpdated");
                    audioConfActive = true;
                }

                @Override
                public void onAudioConfEnded() {
                    postServerLog(logTag, "onAudioConfEnded");
                    audioConfActive = false;
                }

                @Override
                public void onAudioMutedByHost() {
                    postServerLog(logTag, "onAudioMutedByHost");
                }

                @Override
                public void onAudioUnmutedByHost() {
                    postServerLog(logTag, "onAudiounMutedByHost");
                }
            });

            mSessionEvents.setOnVideoEventCallback(new LiveSessionEvents.OnVideoEventListener() {
                @Override
                public void onVideoConfStarted() {
                    postServerLog(logTag, "onVideoConfStarted");
                    videoConfActive = true;
                }

                @Override
                public void onVideoConfUpdated() {
                    postServerLog(logTag, "onVideoConfUpdated");
                    videoConfActive = true;
                }

                @Override
                public void onVideoConfEnded() {
                    postServerLog(logTag, "onVideoConfEnded");
                    videoConfActive = false;
                }
            });

            mSessionEvents.setOnScreenShareEventCallback(new LiveSessionEvents.OnScreenShareEventListener() {
                @Override
                public void onScreenShareConfStarted() {
                    postServerLog(logTag, "onScreenShareConfStarted");
                    screenShareConfActive = true;
                }

                @Override
                public void onScreenShareConfUpdated() {
                    postServerLog(logTag, "onScreenShareConfUpdated");
                    screenShareConfActive = true;
                }

                @Override
                public void onScreenShareConfEnded() {
                    postServerLog(logTag, "onScreenShareConfEnded");
                    screenShareConfActive = false;
                }

                // Forwards share state changes to the sharing listener. Conference started/ended
                // events only change the cached flag.
                @Override
                public void onScreenShareStarted(String pageItemId) {
                    postServerLog(logTag, "onScreenShareStarted pageItemId=" + pageItemId);
                    if (sharingStatusListener != null) {
                        sharingStatusListener.onScreenShareStateChanged(ScreenShareProvider.ScreenShareStatus.Started);
                    }
                }

                @Override
                public void onScreenSharePaused() {
                    postServerLog(logTag, "onScreenSharePaused");
                    if (sharingStatusListener != null) {
                        sharingStatusListener.onScreenShareStateChanged(ScreenShareProvider.ScreenShareStatus.Paused);
                    }
                }

                @Override
                public void onScreenShareResumed() {
                    postServerLog(logTag, "onScreenShareResumed");
                    if (sharingStatusListener != null) {
                        sharingStatusListener.onScreenShareStateChanged(ScreenShareProvider.ScreenShareStatus.Resumed);
                    }
                }

                @Override
                public void onScreenShareStopped(String pageItemId) {
                    postServerLog(logTag, "onScreenShareStopped pageItemId=" + pageItemId);
                }
            });

            mSessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {
                @Override
                public void onPageSharingSwitched() {
                    // A page switch is reported as file sharing only when the new shared page is
                    // not a screen-share page. Otherwise it is logged.
                    if (isFileShareStarted()) {
                        postServerLog(logTag, "onPageSharingSwitched fileShareStarted");
                        if (sharingStatusListener != null) {
                            sharingStatusListener.onFileShareStateChanged(true);
                        }
                    } else {
                        postServerLog(logTag, "onPageSharingSwitched there isn't sharing Page");
                        Log.e(logTag, "onPageSharingSwitched there isn't sharing page!!!");
                    }
                }

                @Override
                public void onPageSharingStopped() {
                    postServerLog(logTag, "onPageSharingStopped");
                    if (sharingStatusListener != null) {
                        sharingStatusListener.onFileShareStateChanged(false);
                    }
                }

                @Override
                public void onLaserPointerMoved(String pageId, long x, long y) {

                }

                @Override
                public void onLaserPointerCleared(String pageId) {

                }
            });

            mSessionEvents.setOnRecordEventListener(new LiveSessionEvents.OnRecordEventListener() {
                @Override
                public void onRecordStateChanged(int state) {
                    postServerLog(logTag, "onRecordStateChanged state=" + state);
                    if (sessionListener != null) {
                        sessionListener.onSessionRecordStateChanged(state);
                    }
                }
            });
        }

        // Subscribes only after every callback is attached, so no event arrives before its handler
        // is set.
        mSessionEvents.subscribeEvents();
    }

    /**
     * Keeps one roster subscription alive at a time. Both the first snapshot and later changes go
     * through the same handler.
     */
    private void subscribeRosters() {

        unsubscribeRosters();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        rosterSubscribeId = UUID.randomUUID().toString();
        request.setRequestId(rosterSubscribeId);
        request.setObjectId(binderId);
        request.addDataItem("property", "rosters");
        request.setSubscribe(true);

        sdk.registerSubscribeListener(rosterSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    JsonResponseData datas = resp.getDatas();
                    handleRosters(datas);
                }
            }

            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    JsonResponseData datas = resp.getDatas();
                    handleRosters(datas);
                }
            }

            // Entries with no id are skipped. An entry with no operation is treated as an add, as
            // in the first snapshot, and unknown operations are ignored.
            private void handleRosters(JsonResponseData data) {
                List<JsonResponseData> datas = data.datasWithKey("rosters");

                for (JsonResponseData perData : datas) {
                    String Id = perData.stringValueWithKey("id");
                    if (TextUtils.isEmpty(Id)) {
                        Log.d(logTag, "getRosters, invalid RosterId");
                        continue;
                    }
                    String operation = perData.stringValueWithKey("operation");
                    Log.d(logTag, "getRosters rosterId=" + Id + " operation=" + operation);

                    if (operation == null) {
                        addRoster(Id);
                    } else {

                        switch (operation) {
                            case "ADD":
                                addRoster(Id);
                                break;
                            case "UPDATE":
                                updateRoster(Id);
                                break;
                            case "DELETE":
                                removeRoster(Id);
                                break;
                        }
                    }
                }
            }
        });

        sdk.sendLongRequest(request);
    }

    /**
     * Adds a participant only the first time its id is seen. A repeated add for a known id neither
     * replaces it nor notifies the listener again.
     */
    private void addRoster(String rosterItemId) {
        String participantId = SessionRoster.itemId2ParticipantId(sdk, binderId, rosterItemId);
        Participant roster = participantsById.get(participantId);

        if (roster == null) {
            roster = new SessionRoster(sdk, binderId, rosterItemId);

            participantsById.put(roster.getParticipantId(), roster);

            if (rosterListener != null) {
                rosterListener.onRosterEnter(roster);
            }
            postServerLog(logTag, "onRosterEnter participant=" + roster + " itemId=" + rosterItemId);
        }
    }

    /**
     * An update for a roster not in the map still notifies the listener, using a fresh
     * SessionRoster that is not stored. The getMyRoster call can add the local user's roster to
     * the map as a side effect.
     */
    private void updateRoster(String rosterItemId) {

        Log.d(logTag, "onRosterUpdated rosterId= " + rosterItemId);
        String participantId = SessionRoster.itemId2ParticipantId(sdk, binderId, rosterItemId);
        Participant participant = participantsById.get(participantId);
        if (participant != null) {
            Log.e(logTag, "onRosterUpdate, find the roster!!!");
        } else {
            Log.e(logTag, "onRosterUpdated can't find participant with Id=" + rosterItemId);
            participant = new SessionRoster(sdk, binderId, rosterItemId);
        }
        String myRoster = getMyRoster().getParticipantId();
        Log.d(logTag, "onRosterUpdated myRosterId=" + myRoster);

        if (rosterListener != null) {
            rosterListener.onRosterUpdate(participant);
        }
        postServerLog(logTag, "onRosterUpdated participant=" + participant);
    }

    /**
     * The listener is told before the participant leaves the map, so during the callback it can
     * still be found by id. An unknown roster id is only logged.
     */
    private void removeRoster(String rosterItemId) {

        String participantId = SessionRoster.itemId2ParticipantId(sdk, binderId, rosterItemId);
        Participant participant = participantsById.get(participantId);

        postServerLog(logTag, "onRosterDeleted participant=" + participant + " rosterItemId=" + rosterItemId
                + " mMapParticipants=" + participantsById.size());

        if (participant != null) {

            if (rosterListener != null) {
                rosterListener.onRosterLeft(participant);
            }

            participantsById.remove(participant.getParticipantId());
        }
    }

    /**
     * Builds the result from the first snapshot. Each file contributes its pages in order, and a
     * file with no pages contributes itself. For example, file A with pages p1 and p2 plus file B
     * with no pages gives [p1, p2, B]. Files and pages are stored in the caches even when the
     * callback is null, as it is from retrievePages.
     */
    private void handlePagesResponse(JsonResponse response, Interactor.Callback<List<EntityBase>> callback) {
        Log.w(logTag, "handlePagesResponse response=" + response);
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = response.getCodeType();

        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            List<EntityBase> pages = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataFiles = datas.datasWithKey("files");
                if (dataFiles != null) {
                    for (JsonResponseData fileItem : dataFiles) {

                        String fileId = fileItem.stringValueWithKey("id");
                        BinderFile file = filesById.get(fileId);
                        if (file == null) {
                            file = new BinderFile();
                            file.setId(fileId);
                            file.setObjectId(binderId);
                            filesById.put(fileId, file);
                        }

                        List<JsonResponseData> datasPages = fileItem.datasWithKey("pages");
                        if (datasPages != null && !datasPages.isEmpty()) {
                            for (JsonResponseData pageItem : datasPages) {
                                String pageId = pageItem.stringValueWithKey("id");
                                BinderPage page = pagesById.get(pageId);
                                // A page is appended to allPages only when that list lacks it, so
                                // a repeated snapshot never adds it twice to that list.
                                if (null == page) {
                                    page = new BinderPage();
                                    page.setId(pageId);
                                    page.setObjectId(binderId);
                                    pagesById.put(pageId, page);
                                }
                                if (!allPages.contains(page)) {
                                    allPages.add(page);
                                }

                                pages.add(page);
                            }
                        } else {
                            pages.add(file);
                        }
                    }
                }
            }

            if (callback != null)
                callback.onCompleted(pages);

        } else {
            if (callback != null)
                callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Sorts each change item by its operation into per-kind lists, then dispatches in a fixed
     * order: files added, files deleted, pages created, pages deleted. The order of items inside
     * the message does not change that order.
     */
    private void handlePagesUpdate(JsonResponse response) {
        Log.w(logTag, "handlePagesUpdate response=" + response);
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = response.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {

            List<BinderFile> fileUpdatedArray = new ArrayList<>();
            List<BinderFile> fileAddedArray = new ArrayList<>();
            List<BinderFile> fileDeletedArray = new ArrayList<>();
            List<BinderPage> pageUpdatedArray = new ArrayList<>();
            List<BinderPage> pageAddedArray = new ArrayList<>();
            List<BinderPage> pageDeletedArray = new ArrayList<>();

            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataFiles = datas.datasWithKey("files");
                if (dataFiles != null) {
                    for (JsonResponseData item : dataFiles) {

                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        // An added file reuses any cached object with that id. It goes into
                        // filesById later, in onFilesAdded.
                        if ("ADD".equals(operation)) {
                            BinderFile file = filesById.get(id);
                            if (null == file) {
                                file = new BinderFile();
                                file.setId(id);
                                file.setObjectId(binderId);
                            }
                            fileAddedArray.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFile file = filesById.get(id);
                            if (file != null)
                                fileUpdatedArray.add(file);
                        } else if ("DELETE".equals(operation)) {
                            // A deleted file leaves filesById right away, and only a file that was
                            // cached is reported.
                            BinderFile file = filesById.remove(id);
                            if (file != null)
                                fileDeletedArray.add(file);
                        } else if ("PAGE_CREATE".equals(operation)) {

                            // Page operations carry the page id in page_id, while id names the
                            // file item.
                            String pageId = item.stringValueWithKey("page_id");
                            BinderPage page = pagesById.get(pageId);
                            if (null == page) {
                                page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binderId);
                            }
                            pageAddedArray.add(page);
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            String pageId = item.stringValueWithKey("page_id");
                            BinderPage page = pagesById.get(pageId);
                            if (page != null)
                                pageUpdatedArray.add(page);
                        } else if ("PAGE_DELETE".equals(operation)) {
                            // A page deletion for an unknown page is dropped, so listeners hear
                            // only of pages this cache held.
                            String pageId = item.stringValueWithKey("page_id");
                            BinderPage page = pagesById.get(pageId);
                            if (page != null)
                                pageDeletedArray.add(page);
                        } // end operation

                        if (item.hasKey("file_thumbnail_changed")) {
                            // file thumbnail is changed
                        }

                        if (item.hasKey("page_thumbnail_changed")) {
                            // page thumbnail is changed
                        }

                    }
                }
            }

            if (!fileAddedArray.isEmpty())
                onFilesAdded(fileAddedArray);

            if (!fileDeletedArray.isEmpty())
                onFilesDeleted(fileDeletedArray);

            if (!pageAddedArray.isEmpty())
                onPagesCreated(pageAddedArray);

            if (!pageDeletedArray.isEmpty())
                onPagesDeleted(pageDeletedArray);

        }
    }

    /**
     * Safe to call repeatedly: the id is nulled after unregistering, so later calls do nothing.
     */
    private void unsubscribeRosters() {
        if (rosterSubscribeId != null) {
            sdk.unregisterSubscribeListener(rosterSubscribeId);
            rosterSubscribeId = null;
        }
    }

    private void unsubscribePages() {
        if (!StringUtils.isEmpty(pagesSubscribeId)) {
            sdk.unregisterSubscribeListener(pagesSubscribeId);
            pagesSubscribeId = null;
        }
    }

    /**
     * Caches each file before notifying listeners, so a listener can already find it.
     */
    private void onFilesAdded(List<BinderFile> files) {

        for (BinderFile file : files) {
            filesById.put(file.getId(), file);

            for (OnFilePageEventListener listener : filePageListeners) {
                listener.onFileCreated(file);
            }
        }
    }

    private void onFilesDeleted(List<BinderFile> files) {
        for (BinderFile file : files) {

            for (OnFilePageEventListener listener : filePageListeners) {
                listener.onFileDeleted(file);
            }

            filesById.remove(file);
        }
    }

    /**
     * Each created page is cached, appended to allPages and then sent to listeners, so a listener
     * reading getAllPages already sees the new page.
     */
    private void onPagesCreated(List<BinderPage> pages) {

        for (BinderPage page : pages) {

            Log.w(logTag, "onBinderPagesCreated page=" + page);
            postServerLog(logTag, "onBinderPagesCreated page=" + page);

            pagesById.put(page.getId(), page);
            allPages.add(page);

            for (OnFilePageEventListener listener : filePageListeners) {
                listener.onPageCreated(page);
            }
        }
    }

    private void onPagesDeleted(List<BinderPage> pages) {
        Log.w(logTag, "onBinderPagesDeleted pages=" + pages.size());

        // Notify from a copy of the listeners
        List<OnFilePageEventListener> tempList = new ArrayList<>();
        // Listeners are called from this copy, so a listener that removes itself during
        // onPageDeleted does not change the list being iterated.
        tempList.addAll(filePageListeners);

        for (BinderPage page : pages) {

            Log.w(logTag, "onBinderPagesDeleted page=" + page);
            postServerLog(logTag, "onBinderPagesDeleted page=" + page);

            // The page leaves both caches before listeners hear of it, so they no longer find it
            // by id.
            pagesById.remove(page.getId());
            allPages.remove(page);

            for (OnFilePageEventListener listener : tempList) {
                listener.onPageDeleted(page);
            }
        }
    }

    @Override
    public BinderObject getBinderObject() {
        return binderObject;
    }

    @Override
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {

        JsonRequest req = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {

                    String url = null;
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        url = data.stringValueWithKey("url");
                    }

                    if (null != callback)
                        callback.onRequestPublicViewUrlSuccess(url, null, null);

                } else {
                    if (null != callback)
                        callback.onRequestPublicViewUrlFailed(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

}
