/*
 * Wraps one entry of the user's binder list, reading its properties from the SDK and adding
 * derived objects and requests. The binder id and the inner board id are each read once and held
 * in AtomicReferences. The inner board id then addresses the meet record resource, the inner
 * binder and the tags request. getMeetRecordResource, getInnerBinder and getCategory each cache
 * one child object and rebuild it only when the underlying id changes, while markAsRead and
 * getTags send JSON requests and handle the results in response listeners.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class UserBinder extends EntityBase {

    /**
     * Filled lazily from board_id and inner_board_id. If the property returns null, the reference
     * stays null and the next call reads it again.
     */
    private AtomicReference<String> binderId = new AtomicReference<>();
    private AtomicReference<String> innerBoardId = new AtomicReference<>();

    private InnerBinder innerBinder;
    private BinderResource meetRecordResource;
    private UserCategory category;

    public String getBinderId() {
        // Once a non-null value is stored it is kept, so later changes to board_id are not seen by
        // this object.
        String value = binderId.get();
        if (value == null) {
            binderId.set(super.getProperty("board_id"));
        }
        return binderId.get();
    }

    public String getName() {
        return super.getProperty("name");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getOpenedTodoCount() {
        // Long counts are narrowed with an int cast, which wraps values above Integer.MAX_VALUE;
        // the same holds for the other counts here.
        return (int) super.getPropertyLongValue("total_open_todos");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getLastFeedTimestamp() {
        return super.getPropertyLongValue("last_feed_timestamp");
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public int getUnreadFeedCount() {
        return (int) super.getPropertyLongValue("feed_unread_count");
    }

    public boolean isNotificationOff() {
        return super.getPropertyBoolValue("is_notification_off");
    }

    public boolean isSendNotificationOff() {
        return super.getPropertyBoolValue("is_send_notification_off");
    }

    public boolean isMeet() {
        return super.getPropertyBoolValue("is_meet");
    }

    public boolean isMeetStarted() {
        return super.getPropertyBoolValue("is_meet_started");
    }

    public boolean isMeetEnded() {
        return super.getPropertyBoolValue("is_meet_ended");
    }

    public long getMeetStartTime() {
        return super.getPropertyLongValue("meet_start_time");
    }

    public long getMeetEndTime() {
        return super.getPropertyLongValue("meet_end_time");
    }

    public long getScheduledStartTime() {
        return super.getPropertyLongValue("scheduled_start_time");
    }

    public long getScheduledEndTime() {
        return super.getPropertyLongValue("scheduled_end_time");
    }

    public String getSessionKey() {
        return super.getProperty("meet_session_key");
    }

    public String getAgenda() {
        return super.getProperty("meet_agenda");
    }

    public String getMeetUrl() {
        return super.getProperty("meet_url");
    }

    public BinderResource getMeetRecordResource() {
        String innerBinderId = getInnerBoardId();
        // The record resource id is stored on the inner board object itself, read with an empty
        // item id, not on this binder entry.
        String id = mBinderSdk.getPropertyStringValue(innerBinderId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(id)) {
            if (meetRecordResource == null || !StringUtils.equals(meetRecordResource.getId(), id)) {
                meetRecordResource = new BinderResource();
                meetRecordResource.setId(id);
                // The resource is addressed under the inner board id, the same object its id was
                // read from.
                meetRecordResource.setObjectId(innerBinderId);
            }
        } else {
            meetRecordResource = null;
        }
        return meetRecordResource;
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public boolean isBusinessLibrary() {
        return super.getPropertyBoolValue("is_business_library");
    }

    public boolean isConversation() {
        return super.getPropertyBoolValue("isconversation");
    }

    public String getThumbnailPath() {
        return super.getProperty("cover_path");
    }

    public long getLastAccessedTime() {
        return super.getPropertyLongValue("accessed_time");
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public boolean hasCover() {
        return super.getPropertyBoolValue("has_cover");
    }

    public int getMemberCount() {
        return (int) super.getPropertyLongValue("total_members");
    }

    public int getPageCount() {
        return (int) super.getPropertyLongValue("total_pages");
    }

    public InnerBinder getInnerBinder() {
        String id = getInnerBoardId();
        if (StringUtils.isNotEmpty(id)) {
            // Compared by object id, because the inner binder is the board object itself rather
            // than an item inside it.
            if (innerBinder == null || !StringUtils.equals(innerBinder.getObjectId(), id)) {
                innerBinder = new InnerBinder();
                innerBinder.setObjectId(id);
            }
        } else {
            // Unlike the other cached children, an empty inner board id yields a new InnerBinder
            // with no object id on every call instead of null.
            innerBinder = new InnerBinder();
        }
        return innerBinder;
    }

    public boolean canWrite() {
        // Relies on the access types being ordered so that every level at or above
        // BOARD_READ_WRITE allows writing.
        return (getAccessType() >= Constants.BinderAccessType.BOARD_READ_WRITE);
    }

    public UserCategory getCategory() {
        // The category is an item under this binder entry's object id; an empty category property
        // clears the cache and returns null.
        String id = super.getProperty("category");
        if (!StringUtils.isEmpty(id)) {
            if (category == null || !StringUtils.equals(category.getId(), id)) {
                category = new UserCategory();
                category.setId(id);
                category.setObjectId(mObjectId);
            }
        } else {
            category = null;
        }
        return category;
    }

    public void markAsRead(final Interactor.Callback<Void> callback) {
        // The request targets the user object (mObjectId) and names this entry by its item id in
        // userboard_id.
        JsonRequest request = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.addDataItem("userboard_id", mId);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A null callback is allowed. Only a SUCCESS code counts as completion; any other
                // code reports the response's error code and description.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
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

    public List<BinderTag> getTags() {
        // Tags are added inside the response listener, so the returned list holds them only once
        // that listener has run. On failure or missing data the list stays empty.
        final List<BinderTag> tags = new ArrayList<>();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        final String objectId = getInnerBoardId();
        request.setObjectId(objectId);
        request.addDataItem("property", "tags");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> dataTags = data.datasWithKey("tags");
                        if (dataTags != null) {
                            for (JsonResponseData item : dataTags) {
                                BinderTag tag = new BinderTag();
                                tag.setId(item.stringValueWithKey("id"));
                                // Each tag is an item of the inner board, the object the request
                                // was sent to.
                                tag.setObjectId(objectId);
                                tags.add(tag);
                            }
                        }
                    }
                }
            }
        });
        return tags;
    }

    public boolean isRestricted() {
        return super.getPropertyBoolValue("is_restricted");
    }

    /**
     * Uses the same read-once caching as getBinderId, applied to inner_board_id.
     */
    private String getInnerBoardId() {
        String value = innerBoardId.get();
        if (value == null) {
            innerBoardId.set(super.getProperty("inner_board_id"));
        }
        return innerBoardId.get();
    }
}
