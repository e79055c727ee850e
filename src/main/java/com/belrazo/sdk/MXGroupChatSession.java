package com.belrazo.sdk;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A chat session (a binder of the user's timeline) as the host app sees it; each getter reads the
 * binder's current state.
 */
public class MXGroupChatSession {
    /**
     * Values of getSessionType: a binder that is a meet gives 1, any other gives 0.
     */
    public static final int MX_SESSION_TYPE_CHAT = 0;
    public static final int MX_SESSION_TYPE_MEET = 1;

    private final UserBinder userBinder;

    public MXGroupChatSession(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    UserBinder getUserBinder() {
        return userBinder;
    }

    public String getSessionID() {
        return userBinder.getBinderId();
    }

    public String getMeetID() {
        // Only a meet binder has a meet id, its session key. A chat gives null.
        return userBinder.isMeet() ? userBinder.getSessionKey() : null;
    }

    public int getSessionType() {
        return userBinder.isMeet() ? MX_SESSION_TYPE_MEET : MX_SESSION_TYPE_CHAT;
    }

    public String getTopic() {
        return userBinder.getName();
    }

    public String getCoverImagePath() {
        return userBinder.getThumbnailPath();
    }

    /**
     * The text of the last message, or "" when the last feed is no text.
     */
    public String getLastFeedContent() {
        BinderFeed feed = binder().getLastFeed();
        // A feed without an id means there is no last feed, so its comment is not read. Every
        // non-text case gives "" rather than null.
        BinderComment comment = feed.getId() == null ? null : feed.getBinderComment();
        String text = comment == null ? null : comment.getText();
        return text == null ? "" : text;
    }

    public long getLastFeedTimeStamp() {
        return userBinder.getLastFeedTimestamp();
    }

    public int getUnreadFeedCount() {
        return userBinder.getUnreadFeedCount();
    }

    public boolean isOwner() {
        return userBinder.isOwner();
    }

    public boolean isMuted() {
        return userBinder.isNotificationOff();
    }

    public String getHostName() {
        BinderMember owner = binder().getOwner();
        // An owner without an id counts as no owner and gives null.
        return owner == null || owner.getId() == null ? null : owner.getName();
    }

    public Map<String, String> getBoardTags() {
        Map<String, String> tags = new HashMap<>();
        // The map is built fresh on each call. A repeated tag name keeps the last value read.
        for (BinderTag tag : binder().getTags()) {
            tags.put(tag.getName(), tag.getValue());
        }
        return tags;
    }

    public SessionCategoryInfo getCategoryInfo() {
        UserCategory category = userBinder.getCategory();
        // Null when the binder has no category.
        return category == null ? null : new SessionCategoryInfo(category.getName(), category.isDefault());
    }

    /**
     * The members as the core holds them now: their subscription's first answer.
     */
    public List<MXGroupChatMember> getMembers() {
        final List<MXGroupChatMember> members = new ArrayList<>();
        final MxBinderSdk sdk = SdkFactory.getBinderSdk();
        final String binderId = getSessionID();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.addDataItem("property", "users");
        // The listener is registered before the request is sent, or the first answer would be
        // missed.
        sdk.registerSubscribeListener(req.getRequestId(), new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                JsonResponseData data = response.isRequestSuccess() ? response.getDatas() : null;
                List<JsonResponseData> users = data == null ? null : data.datasWithKey("users");
                // A failed request, or one without users, leaves the list empty, not null.
                if (users == null) {
                    return;
                }
                for (JsonResponseData user : users) {
                    BinderMember member = new BinderMember();
                    // Binder and user id are set so that BinderMember reads that user's names and
                    // picture.
                    member.setObjectId(binderId);
                    member.setId(user.stringValueWithKey("id"));
                    members.add(new MXGroupChatMember(member.getUniqueId(), member.getFirstName(), member.getLastName(),
                            member.getPicture()));
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
            }
        });
        // The list holds what the listener got by the time sendLongRequest returns. Unregistering
        // right after keeps later pushes out of a list already returned.
        sdk.sendLongRequest(req);
        sdk.unregisterSubscribeListener(req.getRequestId());
        return members;
    }

    /**
     * A new handle by id on each call, so every read goes by the binder's current state.
     */
    private BinderObject binder() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(getSessionID());
        return binder;
    }

    public static class SessionCategoryInfo {
        private final String name;
        private final boolean isDefault;

        public SessionCategoryInfo(String name, boolean isDefault) {
            this.name = name;
            this.isDefault = isDefault;
        }

        public String getName() {
            return name;
        }

        public boolean isDefault() {
            return isDefault;
        }
    }
}
