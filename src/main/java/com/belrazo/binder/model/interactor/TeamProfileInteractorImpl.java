/*
 * Manages one team through the binder SDK: it sends team requests (rename, delete, add or remove
 * members, assign owner, leave) and turns replies on long-lived subscriptions into callbacks. init
 * must run first, because the request methods read the team it stores. subscribe listens for
 * team-level events, which handleTeamUpdate passes to the callback given to init.
 * retrieveTeamMembers opens a second subscription: its first reply builds the member list, and its
 * later replies are applied as added, updated or removed deltas. Both member handlers share the
 * members cache, so one TeamMember object stands for each id across replies, and cleanup drops
 * both subscriptions.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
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

/**
 * One instance serves one team at a time. Calling init again replaces the team and callback but
 * leaves the members cache and any open subscriptions as they are.
 */
public class TeamProfileInteractorImpl implements TeamProfileInteractor {

    private final static Logger logger = LoggerFactory.getLogger(TeamProfileInteractorImpl.class);

    private UserTeam team;
    /**
     * Callback from init, which handleTeamUpdate and handleTeamMemberUpdate report to. The request
     * methods report to their own callback parameter instead, and that parameter shadows this
     * field inside them.
     */
    private OnTeamProfileCallback callback;

    /**
     * Taken from SdkFactory when the object is built; all requests and listener registrations go
     * through it.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Null or empty means no team subscription is open. subscribe sets it and unsubscribe clears
     * it, and the same id keys both the registered listener and the unsubscribe request.
     */
    private String subscribeRequestId; // for team update
    /**
     * Non-null while a member-list listener is registered; unregisterMemberListener clears it.
     */
    private String retrieveRequestId; // for team member update
    /**
     * local members cache, key =&gt; member id, value =&gt; TeamMember object
     */
    private Map<String, TeamMember> members = new HashMap<>();

    /**
     * Only stores references: no request is sent and the members cache is not reset.
     */
    @Override
    public void init(UserTeam team, OnTeamProfileCallback callback) {
        this.team = team;
        this.callback = callback;
    }

    @Override
    public void subscribe() {
        // Closing any earlier subscription first keeps at most one team listener registered.
        // Without this step the earlier id would be overwritten, and its listener could no longer
        // be unregistered from here.
        unsubscribe();

        // A fresh random id for each subscription; SDK replies are matched to the listener below
        // by this id.
        subscribeRequestId = UUID.randomUUID().toString();
        // Registered before the request is sent, so the listener is in place for the first reply.
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Every reply on this subscription is read as a team event; onExecute replies are
                // ignored.
                handleTeamUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // do nothing
            }
        });

        JsonRequest req = new JsonRequest("SUBSCRIBE_GROUP");
        req.setRequestId(subscribeRequestId);
        req.setObjectId(team.getTeamId());
        // Flags the request as a subscription; replies arrive through the listener registered
        // under the same id, and the request is sent with sendLongRequest rather than sendRequest.
        req.setSubscribe(true);

        logger.info("subscribe(), request={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void unsubscribe() {
        // With no open subscription nothing happens, so repeated calls, or a call before
        // subscribe, have no effect.
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_GROUP");
            req.setRequestId(subscribeRequestId);
            req.setObjectId(team.getTeamId());

            logger.info("unsubscribe(), request={}", req);
            // Sent with no response listener, so the result is not checked; the local state is
            // cleared right after either way.
            binderSdk.sendRequest(req, null);

            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            // Clearing the id marks the subscription closed, so the next unsubscribe does nothing.
            subscribeRequestId = null;
        }
    }

    @Override
    public void updateTeamName(String newName, final Callback<UserTeam> callback) {
        // A null or empty name throws before any request is made. A name equal to the current one
        // returns without sending a request and without calling the callback.
        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("name must not be empty");
        }

        if (StringUtils.equals(newName, team.getName())) {
            logger.warn("updateTeamName(), the name is not changed, do nothing");
            return; // do nothing
        }

        JsonRequest req = new JsonRequest("UPDATE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        // The request's object id comes from getTeamId, while the team_id data item below comes
        // from getId.
        req.setObjectId(team.getTeamId());
        req.addDataItem("team_id", team.getId());
        req.addDataItem("name", newName);

        logger.info("updateTeamName(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The reply is judged by its code type alone: SUCCESS goes to onCompleted and
                // every other code goes to onError with the server's code and description. A null
                // callback means the reply is ignored. The other request methods follow the same
                // pattern.
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Hands back the team object stored by init; newName is not copied into it
                        // here.
                        callback.onCompleted(team);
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
    public void deleteTeam(final Callback<UserTeam> callback) {
        JsonRequest req = new JsonRequest("DELETE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        // Here the team id goes in an object_id data item, not in the request's object id as in
        // the rename request.
        req.addDataItem("object_id", team.getTeamId());

        logger.info("deleteTeam(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(team);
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
    public void addMembers(InviteesVO invitees, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("GROUP_ADD_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getTeamId());

        List<String> emails = invitees.getEmails();
        // Emails and user ids are each added only when non-empty, so invitees with neither produce
        // a request with no member data.
        if (emails != null && !emails.isEmpty()) {
            req.addDataItem("emails", emails);
        }
        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("user_ids", userIds);
        }

        logger.info("addMembers(), request={}", req);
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

    @Override
    public void removeMember(TeamMember member, final Callback<TeamMember> callback) {
        // A null member is logged and dropped; the callback is not called.
        if (member == null) {
            logger.warn("removeMember(), <member> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("GROUP_REMOVE_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getTeamId());
        // The member's id is sent as member_id data. The members cache is changed only by the
        // member subscription handlers, for example when a DELETE entry arrives.
        req.addDataItem("member_id", member.getId());

        logger.info("removeMember(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Completes with null, not with the removed member.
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
    public void setAsTeamOwner(TeamMember member, final Callback<TeamMember> callback) {
        JsonRequest req = new JsonRequest("GROUP_ASSIGN_OWNER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getTeamId());
        // The member id goes in the request's item id here, not in a data item as removeMember
        // does.
        req.setItemId(member.getId());

        logger.info("setAsTeamOwner(), request={}", req);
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

    @Override
    public void leaveTeam(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("LEAVE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        // As in deleteTeam, the team id is sent as object_id data.
        req.addDataItem("object_id", team.getTeamId());

        logger.info("leaveTeam(), request={}", req);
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

    @Override
    public void retrieveTeamMembers(final Callback<List<TeamMember>> callback) {
        // Drops the listener from any earlier retrieve, so replies to the old request id no longer
        // reach this object. The members cache is kept, so existing TeamMember objects are reused.
        unregisterMemberListener();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // the response to subscription-request would be treated as an update listener
        retrieveRequestId = UUID.randomUUID().toString();
        req.setRequestId(retrieveRequestId);
        req.setObjectId(team.getTeamId());

        // The callback passed to this method is captured only for the initial list; later deltas
        // go to the callback given to init.
        binderSdk.registerSubscribeListener(retrieveRequestId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // this response only includes 'added', 'updated' or 'removed' item
                handleTeamMemberUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // initial member list
                handleTeamMemberResponse(response, callback);
            }
        });
        // Asks for the group_users property, the key that both member handlers read from the reply
        // data.
        req.addDataItem("property", "group_users");
        req.setSubscribe(true);// subscribe is true

        binderSdk.sendLongRequest(req);
    }

    @Override
    public void cleanup() {
        // Closes the team subscription with a request and removes the member listener locally; the
        // members cache and the init callback stay set.
        unsubscribe();

        unregisterMemberListener();
    }

    /**
     * The event name comes from the name key of the reply data; any event other than the two
     * handled below is only logged.
     */
    private void handleTeamUpdate(JsonResponse response) {
        if (response == null) {
            logger.warn("handleTeamUpdate(), no response content");
            return;
        }

        JsonResponseData data = response.getDatas();
        if (data != null) {
            String eventName = data.stringValueWithKey("name");
            logger.info("handleTeamUpdate(), eventName={}", eventName);

            if ("GROUP_OWNER_CHANGED".equals(eventName)) {
                if (callback != null) {
                    // Passes null, so receivers cannot learn the new owner from this argument.
                    callback.onTeamOwnerChanged(null);
                }
            } else if ("GROUP_UPDATED".equals(eventName)) {
                if (callback != null) {
                    callback.onTeamUpdated();
                }
            }
        } else {
            logger.warn("handleTeamUpdate(), no response data");
        }
    }

    /**
     * Only removes the local listener; unlike unsubscribe, no request is sent to the server.
     */
    private void unregisterMemberListener() {
        if (!StringUtils.isEmpty(retrieveRequestId)) {
            binderSdk.unregisterSubscribeListener(retrieveRequestId);
            retrieveRequestId = null;
        }
    }

    /**
     * Builds the list in reply order from the group_users entries, reusing cached TeamMember
     * objects by id and caching new ones, then passes it to the retrieve callback. A new member
     * carries only its id and the team id. A failed reply goes to onError, and a successful reply
     * with no data completes with an empty list.
     */
    private void handleTeamMemberResponse(JsonResponse response,
                                          Callback<List<TeamMember>> callback) {
        if (response == null) {
            logger.warn("handleTeamMemberResponse(), no response content!");
            return;
        }

        if (response.isRequestSuccess()) {
            // This local list shadows the members field; this.members below refers to the cache.
            List<TeamMember> members = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataUsers = data.datasWithKey("group_users");
                if (dataUsers != null) {
                    for (JsonResponseData itemData : dataUsers) {
                        // An id that appears twice in the reply puts the same object in the list
                        // twice.
                        String id = itemData.stringValueWithKey("id");

                        // seek for local cache
                        TeamMember member = this.members.get(id);
                        if (member == null) {
                            // create a new one
                            member = new TeamMember();
                            member.setId(id);
                            member.setObjectId(team.getTeamId());
                            this.members.put(id, member);
                        }

                        members.add(member);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(members);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Sorts the reply's group_users entries by their operation into three lists, updating the
     * cache to match. Example: entries ADD a (not cached), UPDATE b (not cached) and DELETE c
     * (cached) create and cache a, skip b and uncache c. onTeamMembersAdded then gets [a] and
     * onTeamMembersRemoved gets [c], while onTeamMembersUpdated is not called. Unknown operations
     * are ignored, and a failed reply calls nothing.
     */
    private void handleTeamMemberUpdate(JsonResponse response) {
        if (response == null) {
            logger.warn("handleTeamMemberUpdate(), no response content!");
            return;
        }

        if (response.isRequestSuccess()) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                // Lists are created lazily, so a null list means there were no entries of that
                // kind.
                List<TeamMember> deletedArray = null;
                List<TeamMember> addedArray = null;
                List<TeamMember> updatedArray = null;

                List<JsonResponseData> dataUsers = data.datasWithKey("group_users");
                if (dataUsers != null) {
                    for (JsonResponseData item : dataUsers) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation"); // ADD/UPDATE/DELETE

                        if ("ADD".equals(operation)) {
                            // try to find from local cache
                            TeamMember member = members.get(id);
                            // An ADD for an id that is already cached reuses that object and still
                            // reports it as added.
                            if (member == null) {
                                member = new TeamMember();
                                member.setId(id);
                                member.setObjectId(team.getTeamId());
                                // add to cache
                                members.put(id, member);
                            }

                            // add this member object to added array
                            if (addedArray == null) {
                                addedArray = new ArrayList<>();
                            }
                            addedArray.add(member);
                        } else if ("UPDATE".equals(operation)) {
                            // The cached object is reported as it is, with no fields read from the
                            // entry; an UPDATE for an uncached id is skipped.
                            TeamMember member = members.get(id);
                            if (member != null) {
                                if (updatedArray == null) {
                                    updatedArray = new ArrayList<>();
                                }
                                updatedArray.add(member);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove both drops the cache entry and returns the object to report;
                            // an unknown id returns null and is skipped.
                            TeamMember member = members.remove(id);
                            if (member != null) {
                                if (deletedArray == null) {
                                    deletedArray = new ArrayList<>();
                                }
                                deletedArray.add(member);
                            }
                        }
                    }
                }

                // Callbacks fire in the order added, updated, removed, and each fires only with a
                // non-empty list.
                if (callback != null) {
                    if (addedArray != null && !addedArray.isEmpty()) {
                        callback.onTeamMembersAdded(addedArray);
                    }
                    if (updatedArray != null && !updatedArray.isEmpty()) {
                        callback.onTeamMembersUpdated(updatedArray);
                    }
                    if (deletedArray != null && !deletedArray.isEmpty()) {
                        callback.onTeamMembersRemoved(deletedArray);
                    }
                }
            }
        }
    }
}
