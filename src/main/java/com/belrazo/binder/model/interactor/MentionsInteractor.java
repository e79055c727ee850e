package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * Reads and subscribes to mention feeds for the entity given to init.
 */
public interface MentionsInteractor extends Interactor {
    /**
     * Retrieve the mentions count for user
     *
     * @param callback
     */
    void retrieveMentionsCount(Callback<Integer> callback);

    /**
     * Retrieve the mentions in new feed style
     *
     * @param callback
     */
    void retrieveMentionFeeds(Callback<List<BinderFeed>> callback);

    /**
     * Initialize the mention interactor with entity
     *
     * @param entity
     * @param callback
     */
    <T extends EntityBase> void init(T entity, OnMentionFeedCallback callback);

    /**
     * Subscribe the new mentions on the timeline level
     */
    void subscribe(Callback<List<BinderFeed>> callback);

    /**
     * Release all retained objects
     */
    void cleanup();

    /**
     * The interface from mention interactor to presenter
     */
    interface OnMentionFeedCallback {

        /**
         * Created, updated and deleted feeds each come as a list, so one notice may cover several
         * feeds.
         */
        void onMentionFeedsCreated(final List<BinderFeed> feeds);

        void onMentionFeedsUpdated(final List<BinderFeed> feeds);

        void onMentionFeedsDeleted(final List<BinderFeed> feeds);
    }
}
