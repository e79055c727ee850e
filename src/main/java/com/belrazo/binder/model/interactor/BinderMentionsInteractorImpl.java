/*
 * Turns server responses about mentions into BinderFeed objects. Each feed is keyed by id in the
 * inherited mFeeds map, so an id keeps the same BinderFeed instance across queries and live
 * updates while it stays cached. Two handlers answer one-off requests through a Callback: the list
 * of feeds and the count. The third applies pushed ADD, UPDATE and DELETE records to the cache and
 * forwards the results to mOnMentionMeFeedCallback. All three read records under the "mentionmes"
 * key. New feeds get only the id and the object id of mEntity.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderMentionsInteractorImpl extends AbsMentionsInteractor {
    private final static Logger logger = LoggerFactory.getLogger(BinderMentionsInteractorImpl.class);

    @Override
    protected void handleMentionsResponse(JsonResponse response, Interactor.Callback<List<BinderFeed>> callback) {
        // A null response is only logged. The callback is never invoked, so a caller waiting on it
        // gets neither onCompleted nor onError.
        if (response == null) {
            logger.warn("no response");
            return;
        }

        JsonResponse.ResponseCodeType type = response.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            // The list stays empty when the data or the array is absent, so a success always
            // reports a list, possibly an empty one.
            List<BinderFeed> feeds = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataArray = data.datasWithKey("mentionmes");
                if (dataArray != null && !dataArray.isEmpty()) {
                    for (JsonResponseData it : dataArray) {
                        String id = it.stringValueWithKey("id");
                        // The cached feed is reused when one exists, so callers and later update
                        // events share the same object. Otherwise a new feed is created, tagged
                        // with the entity's object id and cached.
                        BinderFeed feed = mFeeds.get(id);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(mEntity.getObjectId());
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

    @Override
    protected void handleMentionsCountResponse(JsonResponse response, Interactor.Callback<Integer> callback) {
        if (response == null) {
            logger.warn("no response");
            return;
        }

        JsonResponse.ResponseCodeType type = response.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            int count = 0;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                // The count is the size of the array under the same key, and no feeds are built.
                // Missing data yields 0.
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

    @Override
    protected void handleMentionsUpdate(JsonResponse response) {
        if (response == null) {
            logger.warn("no response");
            return;
        }

        JsonResponse.ResponseCodeType type = response.getCodeType();
        // A response that is not a success is dropped silently: nothing is logged or forwarded.
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            // The lists stay null until an item of their kind appears, which lets the dispatch
            // below skip empty categories.
            List<BinderFeed> addedArray = null;
            List<BinderFeed> updatedArray = null;
            List<BinderFeed> deletedArray = null;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataArray = data.datasWithKey("mentionmes");
                if (dataArray != null && !dataArray.isEmpty()) {
                    for (JsonResponseData it : dataArray) {
                        String id = it.stringValueWithKey("id");
                        String operation = it.stringValueWithKey("operation");

                        // ADD reuses or creates the cached feed exactly as the list query does.
                        if ("ADD".equals(operation)) {
                            BinderFeed feed = mFeeds.get(id);
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setObjectId(mEntity.getObjectId());
                                feed.setId(id);
                                mFeeds.put(id, feed);
                            }

                            if (addedArray == null) {
                                addedArray = new ArrayList<>();
                            }
                            addedArray.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE is reported only for ids that are already cached. An unknown
                            // id is dropped rather than created.
                            BinderFeed feed = mFeeds.get(id);

                            if (feed != null) {
                                if (updatedArray == null) {
                                    updatedArray = new ArrayList<>();
                                }
                                updatedArray.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE removes the feed from the cache first and reports it only if
                            // it was there. Any other operation value is ignored.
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

            // Events fire after the whole batch is applied, in the fixed order created, updated,
            // deleted. Example: the batch ADD x, UPDATE y (not cached), DELETE x yields
            // onMentionFeedsCreated([x]), no update call, then onMentionFeedsDeleted([x]), and
            // mFeeds ends without x.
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
