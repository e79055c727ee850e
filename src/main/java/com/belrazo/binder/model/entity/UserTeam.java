/*
 * Represents a team and loads its members by asking the SDK for the group_users list of the team's
 * own id. Members are built as TeamMember items under that team id and added to a list inside the
 * response listener. The name, member count, owner flag and type are read straight from
 * properties.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTeam extends EntityBase {
    private static final Logger logger = LoggerFactory.getLogger(UserTeam.class);
    /**
     * Holds the list returned by the latest getMembers call.
     */
    private List<TeamMember> members;

    public UserTeam() {
    }

    public UserTeam(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getTeamId() {
        return super.getProperty("id");
    }

    public String getName() {
        return super.getProperty("name");
    }

    /**
     * Each call builds a new list, filled in the response listener, so earlier callers keep their
     * own lists.
     */
    public List<TeamMember> getMembers() {
        if (members == null) {
            members = new ArrayList<TeamMember>();
        }

        final List<TeamMember> result = new ArrayList<TeamMember>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        // The team's own id property, not mObjectId, is the object the list is read from.
        request.setObjectId(getTeamId());
        request.addDataItem("property", "group_users");
        logger.info("getMembers(), request={}", request);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // Only a SUCCESS code fills the list; any other outcome leaves it empty.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> datas = response.getDatas().datasWithKey("group_users");
                    if (datas != null) {
                        for (JsonResponseData data : datas) {
                            String id = data.stringValueWithKey("id");
                            TeamMember member = new TeamMember();
                            member.setId(id);
                            // Members use the team id as their object id and their own id as their
                            // item id.
                            member.setObjectId(getTeamId());

                            result.add(member);
                        }
                    }
                }
            }
        });
        // The field points at the same list the listener fills, so it holds members only once the
        // response has been handled.
        members = result;
        return result;
    }

    public int getMemberCount() {
        return (int) super.getPropertyLongValue("members_count");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }
}
