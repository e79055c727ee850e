/*
 * Turns server responses about mentions of the current user into cached BinderFeed objects and
 * reports them to callers. Each handler overrides a hook of the base class and reads the
 * "mentionmes" list from the response. Each entry's binder id is resolved through the SDK's
 * "last_feed" property, and that value, not the binder id, keys the shared mFeeds cache. One-shot
 * list and count requests report through the callback they are given. Pushed changes are sorted
 * into added, updated and deleted groups for mOnMentionMeFeedCallback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserMentionsInteractorImpl extends AbsMentionsInteractor {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserMentionsInteractorImpl.class);

    /**
     * Builds the list for a one-shot mention request and reuses cached feeds, so repeated calls
     * hand out the same BinderFeed instances. A null response is only logged, so the callback is
     * never invoked in that case. A successful response without data yields an empty list.
     */
    @Override
    protected void handleMentionsResponse(JsonResponse response, Callback<List<BinderFeed>> callback) {
        if (response == null) {
            LOGGER.warn("no response");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> feeds = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataMentions = data.datasWithKey("mentionmes");
                if (dataMentions != null && !dataMentions.isEmpty()) {
                    for (JsonResponseData itemData : dataMentions) {
                        String innerBinderId = itemData.stringValueWithKey("id");
                        // The cache key is the binder's "last_feed" property value, so two entries
                        // whose binders resolve to the same value share one BinderFeed.
                        String id = mBinderSdk.getPropertyStringValue(innerBinderId, "", "last_feed");
                        BinderFeed feed = mFeeds.get(id);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(innerBinderId);
                            feed.setId(id);
                            mFeeds.put(id, feed);
                        }
                        feeds.add(feed);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Reports how many entries the "mentionmes" list holds, without building feeds or touching the
     * cache. A success with no data reports 0, and a null response again leaves the callback
     * uncalled.
     */
    @Override
    protected void handleMentionsCountResponse(JsonResponse response, Callback<Integer> callback) {
        if (response == null) {
            LOGGER.warn("no response");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            int count = 0;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                count = data.dataSizeWithKey("mentionmes");
            }
            if (callback != null) {
                callback.onCompleted(count);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies a pushed change set to mFeeds. ADD reuses or creates the feed and always reports it
     * as added, even when it was already cached. UPDATE and DELETE only report feeds already
     * cached, and any other operation value is ignored. Failed responses are dropped without
     * notice.
     */
    @Override
    protected void handleMentionsUpdate(JsonResponse response) {
        if (response == null) {
            LOGGER.warn("no response");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            // The lists stay null until first needed, which is why each one is checked for null
            // before its listener call below.
            List<BinderFeed> updatedArray = null, addedArray = null;
            List<BinderFeed> deletedArray = null;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> feeds = data.datasWithKey("mentionmes");
                if (feeds != null && !feeds.isEmpty()) {
                    for (JsonResponseData item : feeds) {
                        String id;
                        String innerBinderId = item.stringValueWithKey("id");
                        id = mBinderSdk.getPropertyStringValue(innerBinderId, "", "last_feed");
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderFeed feed = mFeeds.get(id);
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setObjectId(innerBinderId);
                                feed.setId(id);
                                mFeeds.put(id, feed);
                            }
                            if (addedArray == null) {
                                addedArray = new ArrayList<>();
                            }
                            addedArray.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed feed = mFeeds.get(id);
                            if (feed != null) {
                                if (updatedArray == null) {
                                    updatedArray = new ArrayList<>();
                                }
                                updatedArray.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // Removal happens inside the loop, so an ADD then a DELETE for the
                            // same key in one batch leaves the feed out of the cache but reports
                            // it in both the created and the deleted group.
                            BinderFeed feed = mFeeds.remove(id);
                            if (feed != null) {
                                if (deletedArray == null) {
                                    deletedArray = new ArrayList<>();
                                }
                                deletedArray.add(feed);
                            }
                        }
                    }
                }
            }
            // Listeners run in a fixed order (created, then updated, then deleted), and each runs
            // only when its group is non-empty.
            if (mOnMentionMeFeedCallback != null) {
                if (addedArray != null && !addedArray.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsCreated(addedArray);
                }
                if (updatedArray != null && !updatedArray.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsUpdated(updatedArray);
                }
                if (deletedArray != null && !deletedArray.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsDeleted(deletedArray);
                }
            }
        }
    }
}
