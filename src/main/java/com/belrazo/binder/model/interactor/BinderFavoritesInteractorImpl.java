/*
 * Turns favorites replies into BinderFeed objects kept in the inherited mFeeds cache, keyed by
 * each item's "id" value. Full list replies build the caller's list from cached or newly created
 * feeds. Count replies report the size of the "favorites" array. Pushed updates apply ADD, UPDATE
 * and DELETE items to the cache, then report each non-empty group to the change callback set in
 * init. A null response is only logged. In the list and count handlers, a non-success code goes to
 * onError with the response's error code and description.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderFavoritesInteractorImpl extends AbsFavoritesInteractor {
    private static final Logger log = LoggerFactory.getLogger(BinderFavoritesInteractorImpl.class);


    @Override
    protected void handleFavoritesResponse(JsonResponse jsonResponse, Interactor.Callback<List<BinderFeed>> callback) {
        if (jsonResponse == null) {
            log.warn("no response");
            return;
        }

        JsonResponse.ResponseCodeType code = jsonResponse.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            // A fresh list per reply, in the reply's item order, while the feed objects inside it
            // are reused from mFeeds.
            List<BinderFeed> feeds = new ArrayList<>();

            JsonResponseData data = jsonResponse.getDatas();
            if (data != null) {
                List<JsonResponseData> dataFavorites = data.datasWithKey("favorites");
                if (dataFavorites != null && !dataFavorites.isEmpty()) {
                    BinderFeed feed;
                    for (JsonResponseData itemData : dataFavorites) {
                        String id = itemData.stringValueWithKey("id");

                        // Checking the cache first keeps one BinderFeed per id: ids a,b and then
                        // a,c give back the same object for a and create only c. Ids missing from
                        // a later full reply stay in mFeeds.
                        feed = mFeeds.get(id);
                        if (feed == null) {
                            feed = new BinderFeed();
                            // New feeds take the entity's object id, so init must have run before
                            // replies arrive.
                            feed.setObjectId(mEntity.getObjectId());
                            feed.setId(id);
                            mFeeds.put(id, feed);
                        }
                        feeds.add(feed);
                    }
                }
            }

            // Reached even when data or the favorites array is missing, and then completes with an
            // empty list.
            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else {
            if (callback != null) {
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }

    @Override
    protected void handleFavoritesCountResponse(JsonResponse jsonResponse, final Interactor.Callback<Integer> callback) {
        if (jsonResponse == null) {
            log.warn("no response");
            return;
        }

        JsonResponse.ResponseCodeType code = jsonResponse.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {

            // Stays 0 when the reply carries no data, so the caller still gets a count.
            int count = 0;
            JsonResponseData data = jsonResponse.getDatas();
            if (data != null) {
                count = data.dataSizeWithKey("favorites");
            }

            if (callback != null) {
                callback.onCompleted(count);
            }
        } else {
            if (callback != null) {
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }

    @Override
    protected void handleFavoritesUpdate(JsonResponse jsonResponse) {
        if (jsonResponse == null) {
            log.warn("no response");
            return;
        }

        // There is no else branch, so a non-success update is dropped without any callback or log.
        JsonResponse.ResponseCodeType code = jsonResponse.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {

            JsonResponseData data = jsonResponse.getDatas();

            // Each list stays null until an item of its kind appears, so an update with no
            // matching items notifies nothing.
            List<BinderFeed> addedArray = null;
            List<BinderFeed> updatedArray = null;
            List<BinderFeed> deletedArray = null;
            BinderFeed feed;
            String operation;
            String id;
            if (data != null) {
                List<JsonResponseData> feeds = data.datasWithKey("favorites");
                if (feeds != null && !feeds.isEmpty()) {
                    for (JsonResponseData item : feeds) {
                        id = item.stringValueWithKey("id");
                        operation = item.stringValueWithKey("operation");

                        // ADD reuses a cached feed when the id is already known, so a repeated ADD
                        // reports the same object again rather than a second instance.
                        if ("ADD".equals(operation)) {
                            feed = mFeeds.get(id);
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
                            feed = mFeeds.get(id);
                            if (feed != null) {
                                if (updatedArray == null) {
                                    updatedArray = new ArrayList<>();
                                }
                                updatedArray.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove both evicts the feed and returns it, so a DELETE for an
                            // unknown id yields null and reports nothing.
                            feed = mFeeds.remove(id);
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

            // Groups are reported in the order created, updated, deleted, each only when
            // non-empty. When no callback is set, the cache changes still take effect.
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
