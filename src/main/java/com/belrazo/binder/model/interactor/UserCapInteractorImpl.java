/*
 * Keeps two in-memory capability caches, one for the current user and one for a meeting owner,
 * filled from SDK replies and read back by key. Each fetch method sends a request whose object id
 * is the current user's id, then hands the reply, the matching map and the caller's callback to
 * handleUserCapResponse. That method copies a fixed set of keys into the map. getValue reads the
 * map chosen by type and returns a default until the key is present. getInstance creates one
 * shared instance on first use.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserCapInteractorImpl implements UserCapInteractor {

    private static final Logger logger = LoggerFactory.getLogger(UserCapInteractorImpl.class);

    private static UserCapInteractor instance;

    private MxBinderSdk binderSdk;

    /**
     * Capabilities of the current user, keyed by the server's field names; boolean values are
     * stored as 1 or 0.
     */
    private Map<String, Long> userCaps;

    /**
     * Same keys as userCaps, filled by fetchSessionOwnerCap; each reply overwrites the keys, so it
     * reflects the latest fetch.
     */
    private Map<String, Long> sessionOwnerCaps;

    /**
     * Private, so instances come only from getInstance.
     */
    private UserCapInteractorImpl() {
        userCaps = new HashMap<>();
        sessionOwnerCaps = new HashMap<>();

        binderSdk = SdkFactory.getBinderSdk();
    }

    public static UserCapInteractor getInstance() {
        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both saw null from each building one.
        if (instance == null) {
            synchronized (UserCapInteractorImpl.class) {
                if (instance == null) {
                    instance = new UserCapInteractorImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public void fetchUserCap(Callback<Void> callback) {
        JsonRequest req = new JsonRequest("GET_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());

        logger.info("fetchUserCap(), req={}", req);

        binderSdk.sendRequest(req, (response, jobId) -> {
            handleUserCapResponse(response, userCaps, callback);
        });
    }

    @Override
    public void fetchSessionOwnerCap(String sessionKey, Callback<Void> callback) {
        // A null or empty key is logged and the method returns without a request or any callback.
        if (StringUtils.isEmpty(sessionKey)) {
            logger.warn("fetchSessionOwnerCap(), <sessionKey> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("GET_MEET_OWNER_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // The session is named in the data, while the object id is still the current user's id.
        req.addDataItem("session_key", sessionKey);

        logger.info("fetchSessionOwnerCap(), req={}", req);

        binderSdk.sendRequest(req, (response, jobId) -> {
            handleUserCapResponse(response, sessionOwnerCaps, callback);
        });
    }

    @Override
    public long getValue(int type, String key, long defValue) {
        Long value;
        // Any type other than USER_CAP_TYPE_MYSELF reads the owner map.
        if (type == USER_CAP_TYPE_MYSELF) {
            value = userCaps.get(key);
        } else {
            value = sessionOwnerCaps.get(key);
        }

        // Example: after a reply with allow_meet_voip true, getValue(USER_CAP_TYPE_MYSELF,
        // "allow_meet_voip", 0) returns 1; before any fetch it returns the default, 0.
        return value != null ? value : defValue;
    }

    /**
     * The map parameter shadows the userCaps field and is whichever cache the caller passed. Keys
     * are overwritten and never removed. Success is reported even when data or user_cap is
     * missing, and in that case the map is left unchanged.
     */
    protected void handleUserCapResponse(
            JsonResponse response,
            Map<String, Long> userCaps,
            Callback<Void> callback) {
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                JsonResponseData dataUserCap = data.dataWithKey("user_cap");
                if (dataUserCap != null) {
                    // update user caps cache locally
                    userCaps.put("board_history_max", dataUserCap.longValueWithKey("board_history_max"));
                    // Booleans become 1L or 0L, so every value fits the Long map and can be read
                    // through getValue.
                    userCaps.put("allow_meet_voip", dataUserCap.boolValueWithKey("allow_meet_voip") ? 1L : 0L);
                    userCaps.put("allow_meet_telephony", dataUserCap.boolValueWithKey("allow_meet_telephony") ? 1L : 0L);
                    userCaps.put("team_members_max", dataUserCap.longValueWithKey("team_members_max"));
                    userCaps.put("user_boards_max", dataUserCap.longValueWithKey("user_boards_max"));
                    userCaps.put("board_users_max", dataUserCap.longValueWithKey("board_users_max"));
                    userCaps.put("board_pages_max", dataUserCap.longValueWithKey("board_pages_max"));
                    userCaps.put("session_users_max", dataUserCap.longValueWithKey("session_users_max"));
                    userCaps.put("user_cloud_max", dataUserCap.longValueWithKey("user_cloud_max"));
                    userCaps.put("monthly_upload_max", dataUserCap.longValueWithKey("monthly_upload_max"));
                    userCaps.put("monthly_upload_current", dataUserCap.longValueWithKey("monthly_upload_current"));
                    userCaps.put("monthly_upload_time_left", dataUserCap.longValueWithKey("monthly_upload_time_left"));
                    userCaps.put("client_max_body_size", dataUserCap.longValueWithKey("client_max_body_size"));
                    userCaps.put("meet_duration_max", dataUserCap.longValueWithKey("meet_duration_max"));
                    userCaps.put("allow_meet_recording", dataUserCap.boolValueWithKey("allow_meet_recording") ? 1L : 0L);
                    userCaps.put("user_agent_max", dataUserCap.longValueWithKey("user_agent_max"));
                    userCaps.put("require_domain_suffix", dataUserCap.boolValueWithKey("require_domain_suffix") ? 1L : 0L);
                    userCaps.put("group_boards_max", dataUserCap.longValueWithKey("group_boards_max"));
                }
            }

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
