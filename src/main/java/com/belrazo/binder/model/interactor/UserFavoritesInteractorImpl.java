/*
 * Turns server responses about favorites into BinderFeed objects, kept in the inherited mFeeds
 * cache, and passes them to callbacks. The list and count handlers answer one request each through
 * an Interactor.Callback. handleFavoritesUpdate applies ADD, UPDATE and DELETE entries to the
 * cache and reports them through mOnFavoriteFeedCallback. The list and update handlers key the
 * cache by the same derived feed id, so a feed created by one is reused by the other.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFavoritesInteractorImpl extends AbsFavoritesInteractor {

    private static final Logger logger = LoggerFactory.getLogger(AbsFavoritesInteractor.class);

    @Override
    protected void handleFavoritesResponse(JsonResponse response, Interactor.Callback<List<BinderFeed>> callback) {
        // A null response only logs a warning and returns, so the callback is never called in that
        // case.
        if (response == null) {
            logger.warn("no response");
            return;
        }

        JsonResponse.ResponseCodeType codeType = response.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            // Stays empty when the response has no data or no favorites entries, so a successful
            // response with nothing in it still calls onCompleted with an empty list.
            List<BinderFeed> feeds = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataFavorites = data.datasWithKey("favorites");
                if (dataFavorites != null && !dataFavorites.isEmpty()) {
                    for (JsonResponseData itemData : dataFavorites) {
                        String innerBinderId = itemData.stringValueWithKey("id");
                        // The cache key is not the entry id itself but the last_feed property read
                        // through the SDK for that binder id; the binder id is kept as the feed's
                        // object id.
                        String id = mBinderSdk.getPropertyStringValue(innerBinderId, "", "last_feed");
                        // Reusing a cached feed keeps one BinderFeed per id. If two entries
                        // resolve to the same id, that one shared object appears twice in the
                        // list.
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

    @Override
    protected void handleFavoritesCountResponse(JsonResponse response, Interactor.Callback<Integer> callback) {
        if (response == null) {
            logger.warn("no response");
            return;
        }

        JsonResponse.ResponseCodeType codeType = response.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            int count = 0;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                count = data.dataSizeWithKey("favorites");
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
    protected void handleFavoritesUpdate(JsonResponse response) {
        if (response == null) {
            logger.warn("no response");
            return;
        }

        JsonResponse.ResponseCodeType codeType = response.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();

            List<BinderFeed> deletedArray = null;
            List<BinderFeed> addedArray = null;
            List<BinderFeed> updatedArray = null;
            if (data != null) {
                List<JsonResponseData> feeds = data.datasWithKey("favorites");
                if (feeds != null && !feeds.isEmpty()) {
                    for (JsonResponseData item : feeds) {
                        String innerBinderId = item.stringValueWithKey("id");
                        String id = mBinderSdk.getPropertyStringValue(innerBinderId, "", "last_feed");
                        String operation = item.stringValueWithKey("operation");
                        // Operation names are matched exactly and other values are ignored. ADD
                        // creates a feed only if the id is not cached, but reports it as added
                        // either way.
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
                            // UPDATE reports only feeds already in the cache; an unknown id is
                            // dropped rather than creating a feed.
                            BinderFeed feed = mFeeds.get(id);
                            if (feed != null) {
                                if (updatedArray == null) {
                                    updatedArray = new ArrayList<>();
                                }
                                updatedArray.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE removes the feed from the cache and reports it only when it
                            // was there.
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
                // Listener calls go in the order created, updated, deleted, and empty lists are
                // skipped. Example: ADD x then DELETE x for an uncached x puts x in the cache,
                // takes it out, and ends with onFavoriteFeedsCreated([x]) followed by
                // onFavoriteFeedsDeleted([x]).
                if (mOnFavoriteFeedCallback != null) {
                    if (addedArray != null && !addedArray.isEmpty()) {
                        mOnFavoriteFeedCallback.onFavoriteFeedsCreated(addedArray);
                    }
                    if (updatedArray != null && !updatedArray.isEmpty()) {
                        mOnFavoriteFeedCallback.onFavoriteFeedsUpdated(updatedArray);
                    }
                    if (deletedArray != null && !deletedArray.isEmpty()) {
                        mOnFavoriteFeedCallback.onFavoriteFeedsDeleted(deletedArray);
                    }
                }
            }
        }
    }
}
