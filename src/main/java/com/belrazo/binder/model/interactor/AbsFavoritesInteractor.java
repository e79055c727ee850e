/*
 * Loads and watches the "favorites" list of one entity through the binder SDK, and leaves the
 * parsing of each reply to subclasses. init must run first to set the entity and the change
 * callback. Until then, subscribe and both retrieve methods log a warning and return without ever
 * calling their callback. subscribe registers a listener under a fresh request id and sends a
 * long-lived RETRIEVE_LIST request carrying that id: onExecute replies go to
 * handleFavoritesResponse with the caller's callback, and onResponse replies go to
 * handleFavoritesUpdate. cleanup unregisters that listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsFavoritesInteractor implements FavoritesInteractor {
    private static final Logger log = LoggerFactory.getLogger(AbsFavoritesInteractor.class);
    /**
     * Id of the live subscription listener; null when none is registered, and reset by
     * clearSubscribeListener.
     */
    private String subscribeRequestId;
    protected FavoritesInteractor.OnFavoriteFeedCallback mOnFavoriteFeedCallback;
    protected EntityBase mEntity;
    protected MxBinderSdk mBinderSdk;
    /**
     * Cache of feeds keyed by feed id, filled by subclasses so that repeated replies hand back the
     * same BinderFeed instances; it starts empty and is never cleared in this class.
     */
    protected Map<String, BinderFeed> mFeeds;

    public AbsFavoritesInteractor() {
        mBinderSdk = SdkFactory.getBinderSdk();
        mFeeds = new HashMap<>();
    }

    @Override
    public <T extends EntityBase> void init(T entity, FavoritesInteractor.OnFavoriteFeedCallback callback) {
        this.mEntity = entity;
        this.mOnFavoriteFeedCallback = callback;
    }

    @Override
    public void subscribe(final Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            log.warn("subscribe(), no entity!");
            return;
        }
        // Drops any earlier subscription first, so calling subscribe twice leaves only one
        // registered listener.
        clearSubscribeListener();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeRequestId = UUID.randomUUID().toString();

        // Registered under the same id that is set on the request below, which is how replies are
        // matched to this listener.
        mBinderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse jsonResponse, String requestId) {
                handleFavoritesResponse(jsonResponse, callback);
            }

            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                handleFavoritesUpdate(jsonResponse);
            }
        });

        req.setRequestId(subscribeRequestId);
        req.setObjectId(mEntity.getObjectId());
        // Marks the request as a subscription. It is sent with sendLongRequest and no response
        // listener, because its replies reach the listener registered above.
        req.setSubscribe(true);
        req.addDataItem("property", "favorites");

        log.info("retrieveMentionFeeds(), req={}", req);
        mBinderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveFavoriteFeeds(final Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            log.warn("retrieveFavoriteFeeds(), no entity!");
            return;
        }

        // One-shot counterpart of subscribe: the same RETRIEVE_LIST on "favorites", but without
        // the subscribe flag and with a throwaway id, answered through the listener given to
        // sendRequest.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        req.addDataItem("property", "favorites");

        log.info("retrieveFavoriteFeeds(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                handleFavoritesResponse(jsonResponse, callback);
            }
        });
    }

    @Override
    public void retrieveFavoritesCount(final Interactor.Callback<Integer> callback) {
        if (mEntity == null) {
            log.warn("retrieveFavoritesCount(), no entity!");
            return;
        }

        // Identical request to retrieveFavoriteFeeds; only the handler differs, which counts the
        // items instead of building feeds.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        req.addDataItem("property", "favorites");

        log.info("retrieveFavoritesCount(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                handleFavoritesCountResponse(jsonResponse, callback);
            }
        });
    }

    @Override
    public void unfavoriteFeed(BinderFeed feed, Interactor.Callback<Void> callback) {
        log.info("unfavoriteFeed()");
        // Delegates to a new BinderFeedsInteractorImpl with favorite set to false. Unlike the
        // other methods, this one has no entity check, and mFeeds is not changed here.
        new BinderFeedsInteractorImpl().setFavorite(feed, false, callback);
    }

    @Override
    public void cleanup() {
        clearSubscribeListener();
    }

    private void clearSubscribeListener() {
        // isEmpty is true for both null and "", so cleanup without a prior subscribe does nothing.
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            mBinderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    /**
     * Handles full list replies for both subscribe and retrieveFavoriteFeeds, and reports to the
     * callback it is given.
     */
    protected abstract void handleFavoritesResponse(JsonResponse jsonResponse, Interactor.Callback<List<BinderFeed>> callback);

    /**
     * Handles subscription pushes; no caller callback reaches it, so results can only go out
     * through mOnFavoriteFeedCallback.
     */
    protected abstract void handleFavoritesUpdate(JsonResponse jsonResponse);

    protected abstract void handleFavoritesCountResponse(JsonResponse jsonResponse, final Interactor.Callback<Integer> callback);
}
