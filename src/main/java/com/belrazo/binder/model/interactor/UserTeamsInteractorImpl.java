/*
 * Fetches, creates and tracks the current user's teams over the binder SDK, keeping them in a map
 * keyed by team id. subscribe registers a listener under a fresh request id and sends a
 * subscribing list request. The first reply goes through handleRetrieveTeamsResponse to the given
 * callback, and later pushes go through handleTeamsUpdate to the OnUserTeamCallback set
 * beforehand. retrieveTeams makes a one-shot request that merges into the same map, and createTeam
 * adds the new team to it, while cleanup or a new subscribe unregisters the listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserTeam;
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

public class UserTeamsInteractorImpl implements UserTeamsInteractor {
    private static final Logger LOGGER = LoggerFactory.getLogger(UserTeamsInteractorImpl.class);
    /**
     * Id of the active subscription, used both as the request id and as the listener key; it is
     * null when no subscription is registered.
     */
    private String subscribeId;
    /**
     * Shared by all response paths; subscribe clears it, and the other paths only add, replace or
     * remove entries.
     */
    private Map<String, UserTeam> teams = new HashMap<>();
    private OnUserTeamCallback callback;
    /**
     * Taken once at construction; subscribe and retrieveTeams throw IllegalStateException when it
     * is null.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    @Override
    public void setOnUserTeamCallback(OnUserTeamCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe(final Callback<Collection<UserTeam>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // Dropping the previous listener and the cached teams first means only one subscription
        // feeds the map at a time, and the first reply rebuilds it from scratch.
        unsubscribe();
        teams.clear();
        subscribeId = UUID.randomUUID().toString();
        // The listener is registered before the request goes out, so it is already in place under
        // that id when replies arrive; onExecute receives the initial list and onResponse the
        // pushed changes.
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTeamsUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleRetrieveTeamsResponse(response, callback);
            }
        });
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscribeId);
        // The subscribe flag and sendLongRequest pair with the listener registered above, not with
        // a per-request response listener.
        req.setSubscribe(true);
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("property", "groups");
        LOGGER.trace("subscribe(), request={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveTeams(final Callback<Collection<UserTeam>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("property", "groups");
        LOGGER.trace("retrieveTeams(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleRetrieveTeamsResponse(response, callback);
            }
        });
    }

    @Override
    public void createTeam(final String name, final Callback<UserTeam> callback) {
        final JsonRequest req = new JsonRequest("CREATE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("name", name);
        LOGGER.trace("createTeam(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String teamId = data.stringValueWithKey("team_id");
                        if (!StringUtils.isEmpty(teamId)) {
                            UserTeam team = teams.get(teamId);
                            if (team == null) {
                                team = new UserTeam(binderSdk.getUserId(), teamId);
                                teams.put(teamId, team);
                            }
                            if (callback != null) {
                                callback.onCompleted(team);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(0, null);
                    }
                }
            }
        });
    }

    @Override
    public void cleanup() {
        unsubscribe();
    }

    /**
     * Does nothing when no subscription is active, so cleanup may be called more than once.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    /**
     * Each listed group becomes a new UserTeam, which replaces any cached instance with the same
     * id, and entries whose type is not TEAM are skipped. The callback gets teams.values(), a live
     * view of the map, so it later reflects pushed changes. A null response reaches no callback.
     */
    private void handleRetrieveTeamsResponse(JsonResponse response, Callback<Collection<UserTeam>> callback) {
        LOGGER.info("handelRetrieveTeamsResponse(), response={}", response);
        if (response != null) {
            JsonResponse.ResponseCodeType code = response.getCodeType();
            if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                JsonResponseData data = response.getDatas();
                if (data != null) {
                    List<JsonResponseData> groups = data.datasWithKey("groups");
                    if (groups != null) {
                        for (JsonResponseData itemData : groups) {
                            String id = itemData.stringValueWithKey("id");
                            UserTeam team = new UserTeam(binderSdk.getUserId(), id);
                            // Keep only groups of type 10
                            if (team.getType() == Constants.UserGroupType.TEAM) {
                                teams.put(id, team);
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted(teams.values());
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        }
    }

    /**
     * Sorts pushed group changes into added, updated and deleted lists. ADD reuses or creates the
     * team and reports it even if it was already cached, with no type check. UPDATE and DELETE
     * count only ids already cached, and other operations and failed responses are ignored.
     * Listeners fire in the order created, updated, deleted, skipping empty groups.
     */
    private void handleTeamsUpdate(JsonResponse response) {
        LOGGER.info("handleTeamsUpdate(), response={}", response);
        if (response != null) {
            JsonResponse.ResponseCodeType code = response.getCodeType();
            if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                JsonResponseData data = response.getDatas();
                if (data != null) {
                    List<JsonResponseData> groups = data.datasWithKey("groups");
                    if (groups != null) {
                        List<UserTeam> updatedArray = null, addedArray = null;
                        List<UserTeam> deletedArray = null;
                        for (JsonResponseData item : groups) {
                            String id = item.stringValueWithKey("id");
                            String operation = item.stringValueWithKey("operation");
                            if ("ADD".equals(operation)) {
                                UserTeam team = teams.get(id);
                                if (team == null) {
                                    team = new UserTeam(binderSdk.getUserId(), id);
                                    teams.put(id, team);
                                }
                                if (addedArray == null) {
                                    addedArray = new ArrayList<>();
                                }
                                addedArray.add(team);
                            } else if ("UPDATE".equals(operation)) {
                                UserTeam team = teams.get(id);
                                if (team != null) {
                                    if (updatedArray == null) {
                                        updatedArray = new ArrayList<>();
                                    }
                                    updatedArray.add(team);
                                }
                            } else if ("DELETE".equals(operation)) {
                                UserTeam team = teams.remove(id);
                                if (team != null) {
                                    if (deletedArray == null) {
                                        deletedArray = new ArrayList<>();
                                    }
                                    deletedArray.add(team);
                                }
                            }
                        }
                        if (callback != null) {
                            if (addedArray != null && !addedArray.isEmpty()) {
                                callback.onTeamsCreated(addedArray);
                            }
                            if (updatedArray != null && !updatedArray.isEmpty()) {
                                callback.onTeamsUpdated(updatedArray);
                            }
                            if (deletedArray != null && !deletedArray.isEmpty()) {
                                callback.onTeamsDeleted(deletedArray);
                            }
                        }
                    }
                }
            }
        }
    }
}
