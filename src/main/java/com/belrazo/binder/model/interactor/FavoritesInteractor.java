package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * Exposes a binder's favorite feeds: an initial load, a count, removal of one favorite, and change
 * events pushed through OnFavoriteFeedCallback after init() and subscribe().
 */
public interface FavoritesInteractor extends Interactor {

    /**
     * Receives favorite-feed changes as lists, so one event can carry several feeds.
     */
    interface OnFavoriteFeedCallback {
        void onFavoriteFeedsCreated(List<BinderFeed> favoriteFeeds);

        void onFavoriteFeedsUpdated(List<BinderFeed> favoriteFeeds);

        /**
         * Deleted entries arrive as feed objects, not bare ids, even though the parameter is named
         * favoriteIds.
         */
        void onFavoriteFeedsDeleted(List<BinderFeed> favoriteIds);
    }

    /**
     * This method initializes the data of interactor from the data subscribed.
     */
    public <T extends EntityBase> void init(T entityBase,
                                            OnFavoriteFeedCallback onFavoriteFeedCallback);

    /**
     * Subscribes for favorite feeds changes events.
     */
    public void subscribe(final Callback<List<BinderFeed>> callback);

    /**
     * Unsubscribes from favorite feeds changes events. Cleanup all temporary data.
     */
    public void cleanup();

    /**
     * This method will request binderSDK to get all of favorite feeds.
     *
     * @param callback which will receive all of favorite feeds.
     */
    public void retrieveFavoriteFeeds(final Callback<List<BinderFeed>> callback);

    /**
     * This method will retrieve count of favorite feeds.
     *
     * @param callback which will receive count of favorite feeds
     */
    public void retrieveFavoritesCount(final Callback<Integer> callback);

    /**
     * This method will request bindersdk to remove favorite feed from favorite list.
     *
     * @param feed     which will be removed from the favorite list.
     * @param callback which will receive the result
     */
    public void unfavoriteFeed(final BinderFeed feed, final Callback<Void> callback);

}
