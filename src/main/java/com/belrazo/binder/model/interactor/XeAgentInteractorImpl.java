/*
 * Talks to a user's agents through the binder SDK. It subscribes to the user's agent list, keeps
 * XeAgent objects in a map keyed by agent id, and sends per-agent requests to set a passcode, list
 * folders and upload an entry into a binder. init must run first, because the list request and
 * every agent it creates take their object id from the stored user. The initial list reply reaches
 * the caller's callback, while later pushes are sorted into created, updated and deleted groups
 * for the listener given to init. cleanup unregisters the subscription.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XeAgentInteractorImpl implements XeAgentInteractor {
    private static final Logger LOGGER = LoggerFactory.getLogger(XeAgentInteractorImpl.class);
    /**
     * Set by init; its object id addresses the list request and is stamped on every agent built
     * from replies.
     */
    private UserObject user;
    /**
     * Request id and listener key of the live subscription, or null after unsubscribe.
     */
    private String subscribeId;
    private OnXeAgentCallback callback;
    private Map<String, XeAgent> agents = new HashMap<>();
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    @Override
    public void init(UserObject user, OnXeAgentCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    @Override
    public String getAgentDownloadLink() {
        return null;
    }

    /**
     * Replaces any earlier subscription, then sends a subscribing list request for the user's
     * agents. Unlike the team subscription, the map is not cleared, so agents cached from an
     * earlier subscription stay unless a reply removes them. onExecute carries the first reply to
     * the callback, and onResponse carries the later pushes.
     */
    @Override
    public void retrieveAgents(final Callback<List<XeAgent>> callback) {
        unsubscribe();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // Registered before the request is sent, under the same id the request is given below, so
        // replies find the listener.
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleRetrieveAgentsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleAgentsUpdate(response);
            }
        });
        req.setRequestId(subscribeId);
        req.setObjectId(user.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "agents");
        LOGGER.info("retrieveAgents(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Checks the passcode first, then the agent, and logs and returns without sending a request
     * when either is missing. The request names the agent by item id and its owner by object id.
     * The reply is only logged, so callers get no result.
     */
    @Override
    public void setPasscode(XeAgent agent, String passcode) {
        if (StringUtils.isEmpty(passcode)) {
            LOGGER.warn("<passcode> cannot be empty!");
            return;
        }
        if (agent == null) {
            LOGGER.warn("<agent> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("AGENT_REQUEST_SET_PASSCODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());
        req.addDataItem("passcode", passcode);
        LOGGER.info("setPasscode(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                LOGGER.info("setPasscode(), response={}", response);
            }
        });
    }

    @Override
    public void clearPasscode(XeAgent agent) {

    }

    /**
     * Lists the agent's root by sending the agent's own id as the item id. Success returns the
     * same agent object unchanged, and no folder data from the reply is read here.
     */
    @Override
    public void listAgentRootFolder(final XeAgent agent, final OnListAgentRootFolderCallback callback) {
        if (agent == null) {
            LOGGER.warn("<agent> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());
        LOGGER.info("listAgentRootFolder(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onListAgentRootFolderRequestSuccess(agent);
                    }
                } else {
                    if (callback != null) {
                        callback.onListAgentRootFolderRequestFailed(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void refreshAgentRootFolder(XeAgent agent) {

    }

    /**
     * Uses the same request type as listAgentRootFolder, but with the entry's id as the item, so a
     * folder entry rather than the agent is listed; success hands back the same entry.
     */
    @Override
    public void listFolder(final Entry entry, final OnListFolderCallback callback) {
        if (entry == null) {
            LOGGER.warn("<entry> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(entry.getId());
        req.setObjectId(entry.getObjectId());
        LOGGER.info("listFolder(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onListFolderRequestSuccess(entry);
                    }
                } else {
                    if (callback != null) {
                        callback.onListFolderRequestFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void refreshFolder(XeAgent agent, Entry folder) {

    }

    @Override
    public void importEntryTo(XeAgent agent, Entry entry, String destBinderId, final Callback<Void> callback) {
        if (agent == null || entry == null) {
            LOGGER.warn("<agent> or <entry> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(destBinderId)) {
            LOGGER.warn("<destBinderId> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("AGENT_REQUEST_UPLOAD_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());
        req.addDataItem("board_id", destBinderId);
        req.addDataItem("entry_id", entry.getId());
        LOGGER.info("importEntryTo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // The result type is Void, so completion is signalled with null.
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
        unsubscribe();
    }

    /**
     * Does nothing when no subscription is active, which lets cleanup and retrieveAgents call it
     * unconditionally.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    /**
     * Each listed id becomes a fresh XeAgent stamped with the user's object id, replacing any
     * cached agent with that id. The callback gets a copy of all cached agents, so later map
     * changes do not show in it. A null response reaches no callback.
     */
    private void handleRetrieveAgentsResponse(JsonResponse response, Callback<List<XeAgent>> callback) {
        if (response == null) {
            LOGGER.warn("no response content!");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataAgents = data.datasWithKey("agents");
                if (dataAgents != null) {
                    for (JsonResponseData itemData : dataAgents) {
                        String id = itemData.stringValueWithKey("id");
                        XeAgent agent = new XeAgent();
                        agent.setId(id);
                        agent.setObjectId(user.getObjectId());
                        agents.put(id, agent);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(new ArrayList<>(agents.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies pushed changes: ADD reuses or creates the agent and always reports it, UPDATE and
     * DELETE act only on cached ids, and other operations are ignored. The lists are always
     * allocated, so only emptiness decides which listener methods run, in the order created,
     * updated, deleted. Nothing is reported when the reply fails or carries no data.
     */
    private void handleAgentsUpdate(JsonResponse response) {
        if (response == null) {
            LOGGER.warn("no response content!");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<XeAgent> updatedArray = new ArrayList<>();
            List<XeAgent> addedArray = new ArrayList<>();
            List<XeAgent> deletedArray = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataAgents = data.datasWithKey("agents");
                if (dataAgents != null) {
                    for (JsonResponseData item : dataAgents) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            XeAgent agent = agents.get(id);
                            if (agent == null) {
                                agent = new XeAgent();
                                agent.setId(id);
                                agent.setObjectId(user.getObjectId());
                                agents.put(id, agent);
                            }
                            addedArray.add(agent);
                        } else if ("UPDATE".equals(operation)) {
                            XeAgent agent = agents.get(id);
                            if (agent != null) {
                                updatedArray.add(agent);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // Removing inside the loop means an ADD followed by a DELETE for one
                            // id in the same push reports that agent as both created and deleted,
                            // and leaves it out of the map.
                            XeAgent agent = agents.remove(id);
                            if (agent != null) {
                                deletedArray.add(agent);
                            }
                        }
                    }
                }

                if (callback != null) {
                    if (!addedArray.isEmpty()) {
                        callback.onAgentsCreated(addedArray);
                    }
                    if (!updatedArray.isEmpty()) {
                        callback.onAgentsUpdated(updatedArray);
                    }
                    if (!deletedArray.isEmpty()) {
                        callback.onAgentsDeleted(deletedArray);
                    }
                }
            }
        }
    }
}
