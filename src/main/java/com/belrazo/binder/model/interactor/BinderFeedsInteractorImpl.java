package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The feeds (chat timeline) of one binder: the list is a subscription on its "feeds" property whose
 * later pushes go to the init() callback; texts are sent as binder comments.
 */
public class BinderFeedsInteractorImpl implements BinderFeedsInteractor {
    private static final Logger logger = LoggerFactory.getLogger(BinderFeedsInteractorImpl.class);

    private BinderObject binder;
    private OnBinderFeedCallback callback;
    private String subscribeId;

    /**
     * Keeps one BinderFeed per id, in list order, so pushes hand back the instances the view holds.
     */
    private Map<String, BinderFeed> feedCache = new LinkedHashMap<>();

    private MxBinderSdk binderSdk;

    public BinderFeedsInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderObject entity, OnBinderFeedCallback callback) {
        // init must run before any request, because the requests read this binder's object id.
        this.binder = entity;
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        // Unregistering stops further pushes. Resetting the id keeps a second cleanup() from
        // unregistering again.
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
        // A push that still arrives after this is applied to the cache but reported to no one.
        callback = null;
    }

    @Override
    public void retrieveAllFeeds(final Interactor.Callback<Collection<BinderFeed>> callback) {
        // One subscription at a time: a new call drops the previous one.
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
        }
        // Each subscription gets a fresh random id, and that id is later used to unregister it.
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // onExecute answers the initial request. The caller gets a copy of the cache in
                // insertion order, so later pushes do not change the list it holds.
                if (response.isRequestSuccess()) {
                    handleFeedChanges(response, true);
                    if (callback != null) {
                        callback.onCompleted(new ArrayList<>(feedCache.values()));
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A failed push is dropped without notice. Only the initial response reports
                // errors.
                if (response.isRequestSuccess()) {
                    handleFeedChanges(response, false);
                }
            }
        });

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // The request id is the subscription id, which ties the response and later pushes to the
        // listener registered above under that id.
        req.setRequestId(subscribeId);
        req.setObjectId(binder.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "feeds");
        logger.info("retrieveAllFeeds(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void createTodo(String message, String assignees, final Interactor.Callback<BinderTodo> callback) {
        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("name", message);
        // Assignees are sent only when they are non-empty.
        if (!StringUtils.isEmpty(assignees)) {
            req.addDataItem("assignee_item_id", assignees);
        }
        logger.info("createTodo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    BinderTodo todo = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        todo = new BinderTodo();
                        todo.setId(data.stringValueWithKey("todo_id"));
                        todo.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(todo);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void forwardTextMessage(String msg, String objectId, Interactor.Callback<Void> callback) {
        // A null or empty objectId forwards the text into this binder.
        sendComment(StringUtils.isEmpty(objectId) ? binder.getObjectId() : objectId, msg, null, callback);
    }

    @Override
    public void sendTextMessage(String message, String toUserIds, Interactor.Callback<Void> callback) {
        sendComment(binder.getObjectId(), message, toUserIds, callback);
    }

    private void sendComment(String binderId, String text, String toUserIds, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CREATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        // The comment is sent silent when notifications are off for the target binder, which may
        // be a binder other than this one.
        if (binderSdk.isSendNotificationOff(binderId)) {
            req.setSilent(true);
        }
        req.addDataItem("text", text);
        // to_user_ids is added only when it is non-empty.
        if (!StringUtils.isEmpty(toUserIds)) {
            req.addDataItem("to_user_ids", toUserIds);
        }
        logger.info("sendComment(), binder={}", binderId);
        binderSdk.sendRequest(req, voidListener(callback));
    }

    @Override
    public BinderFeed createVoiceMessageFeed(String fileId) {
        // A local feed that stands in the list until the uploaded voice comment is pushed back.
        BinderFeed feed = new BinderFeed(true);
        // The file id serves as the feed id, and the created and updated times both equal the
        // creation moment.
        feed.setId(fileId);
        feed.setObjectId(binder.getObjectId());
        feed.setType(Constants.BinderFeedType.FEED_BOARD_VOICE_COMMENT);
        long now = System.currentTimeMillis();
        feed.setCreatedTime(now);
        feed.setUpdatedTime(now);
        return feed;
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String filepath, long duration, String description, Interactor.Callback<Void> callback) {
        // the chat hands the recording's path second and its description ("Audio") last
        JsonRequest req = new JsonRequest("CREATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("voice_path", filepath);
        req.addDataItem("duration", duration);
        logger.info("sendVoiceMessage(), req={}", req);
        binderSdk.sendRequest(req, voidListener(callback));
    }

    @Override
    public void setFavorite(@NonNull BinderFeed feed, boolean favorite, Interactor.Callback<Void> callback) {
        // The flag picks the request: true favorites the feed, false unfavorites it.
        JsonRequest req = new JsonRequest(favorite ? "FAVORITE_FEED" : "UNFAVORITE_FEED");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());
        logger.info("setFavorite(), req={}", req);
        binderSdk.sendRequest(req, voidListener(callback));
    }

    @Override
    public void deleteFeed(@NonNull BinderFeed feed, boolean delete, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("DELETE_FEED");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());
        // The delete flag goes out as delete_resource alongside the feed removal.
        req.addDataItem("delete_resource", delete);
        logger.info("deleteFeed(), req={}", req);
        binderSdk.sendRequest(req, voidListener(callback));
    }

    @Override
    public void copyFeedResource(BinderFeed feed, String binderId, Interactor.Callback<Void> callback) {
        copyResource(feed, binderId, null, callback);
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder binder, BinderFolder folder, Interactor.Callback<Void> callback) {
        // A null folder copies into the binder with no target folder.
        copyResource(feed, binder.getBinderId(), folder == null ? null : folder.getId(), callback);
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder binder, Interactor.Callback<Void> callback) {
        copyResource(feed, binder.getBinderId(), null, callback);
    }

    private void copyResource(BinderFeed feed, String toBinderId, String toFolderId, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        // A feed without a resource sends a null resource_id.
        req.addDataItem("resource_id", feed.getResource() == null ? null : feed.getResource().getId());
        req.addDataItem("to_board_id", toBinderId);
        // to_folder_id is added only when it is non-empty.
        if (!StringUtils.isEmpty(toFolderId)) {
            req.addDataItem("to_folder_id", toFolderId);
        }
        logger.info("copyFeedResource(), req={}", req);
        binderSdk.sendRequest(req, voidListener(callback));
    }

    private static MxBinderSdk.OnResponseListener voidListener(final Interactor.Callback<Void> callback) {
        return new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // With no callback, the response is ignored. On success the callback completes
                // with null, since its result type is Void.
                if (callback == null) {
                    return;
                }
                if (response.isRequestSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        };
    }

    /**
     * Applies a list of {id, operation} under data.feeds; an entry without an operation (the first
     * list) counts as ADD. Pushes go to the init() callback split by operation.
     */
    private void handleFeedChanges(JsonResponse response, boolean initial) {
        JsonResponseData data = response.getDatas();
        List<JsonResponseData> items = data == null ? null : data.datasWithKey("feeds");
        // If there is no data or no feeds list, the cache stays as it was.
        if (items == null) {
            return;
        }
        List<BinderFeed> added = new ArrayList<>();
        List<BinderFeed> updated = new ArrayList<>();
        List<BinderFeed> deleted = new ArrayList<>();
        for (JsonResponseData item : items) {
            String id = item.stringValueWithKey("id");
            String op = item.stringValueWithKey("operation");
            // DELETE drops the feed from the cache and reports the removed instance. A DELETE for
            // an id that was never cached is ignored and reported to nobody.
            if ("DELETE".equals(op)) {
                BinderFeed feed = feedCache.remove(id);
                if (feed != null) {
                    deleted.add(feed);
                }
            } else if ("UPDATE".equals(op) && feedCache.containsKey(id)) {
                updated.add(feedCache.get(id));
            } else if (!feedCache.containsKey(id)) {
                BinderFeed feed = new BinderFeed();
                feed.setId(id);
                feed.setObjectId(binder.getObjectId());
                feedCache.put(id, feed);
                added.add(feed);
            }
        }
        // The first list is handed whole to the retrieveAllFeeds callback, so its entries are not
        // also pushed as creations. With no init() callback, changes still reach the cache.
        if (initial || callback == null) {
            return;
        }
        // Batches go out as creations, then updates, then deletions, and empty batches are
        // skipped.
        if (!added.isEmpty()) {
            callback.onBinderFeedsCreated(added);
        }
        if (!updated.isEmpty()) {
            callback.onBinderFeedsUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            callback.onBinderFeedsDeleted(deleted);
        }
    }
}
