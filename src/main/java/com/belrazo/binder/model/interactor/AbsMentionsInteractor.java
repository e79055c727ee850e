/*
 * Loads and watches the "mentionmes" list of one entity through the binder SDK, and leaves reply
 * parsing to subclasses. init sets the entity and the change callback. Until then, each request
 * method logs a warning and returns without calling its callback. subscribe replaces any previous
 * subscription listener with one keyed by a new request id, then sends a long-lived request with
 * that id: onExecute replies go to handleMentionsResponse and onResponse replies go to
 * handleMentionsUpdate. The two retrieve methods send one-shot requests for the same property, and
 * cleanup unregisters the listener.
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

public abstract class AbsMentionsInteractor implements MentionsInteractor {
    private static final Logger log = LoggerFactory.getLogger(AbsMentionsInteractor.class);
    /**
     * Id of the current subscription listener, or null when none is registered.
     */
    private String subscribeRequestId;
    protected MentionsInteractor.OnMentionFeedCallback mOnMentionMeFeedCallback;
    protected EntityBase mEntity;
    protected MxBinderSdk mBinderSdk;
    /**
     * Feed cache keyed by id, filled by subclasses and shared across all replies of this instance.
     */
    protected Map<String, BinderFeed> mFeeds;

    public AbsMentionsInteractor() {
        mBinderSdk = SdkFactory.getBinderSdk();
        mFeeds = new HashMap<>();
    }

    @Override
    public <T extends EntityBase> void init(T entity, MentionsInteractor.OnMentionFeedCallback callback) {
        this.mEntity = entity;
        this.mOnMentionMeFeedCallback = callback;
    }

    @Override
    public void subscribe(final Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            log.warn("subscribe(), no entity!");
            return;
        }
        // Unregisters the previous listener so repeated subscribe calls never leave more than one
        // registered.
        clearSubscribeListener();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeRequestId = UUID.randomUUID().toString();

        // The listener's key is the same id set on the request below, which ties the replies of
        // this subscription to it.
        mBinderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse jsonResponse, String requestId) {
                handleMentionsResponse(jsonResponse, callback);
            }

            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                handleMentionsUpdate(jsonResponse);
            }
        });

        req.setRequestId(subscribeRequestId);
        req.setObjectId(mEntity.getObjectId());
        // The subscribe flag and sendLongRequest make this a standing request; replies arrive
        // through the registered listener rather than a response listener.
        req.setSubscribe(true);
        req.addDataItem("property", "mentionmes");

        log.info("retrieveMentionFeeds(), req={}", req);
        mBinderSdk.sendLongRequest(req);
    }


    @Override
    public void retrieveMentionFeeds(final Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            log.warn("retrieveMentionFeeds(), no entity!");
            return;
        }

        // One-shot list request with a new random id and no subscribe flag; its single reply goes
        // to handleMentionsResponse.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        req.addDataItem("property", "mentionmes");

        log.info("retrieveMentionFeeds(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                handleMentionsResponse(jsonResponse, callback);
            }
        });
    }

    @Override
    public void retrieveMentionsCount(final Interactor.Callback<Integer> callback) {
        if (mEntity == null) {
            log.warn("retrieveMentionsCount(), no entity!");
            return;
        }

        // Same request as retrieveMentionFeeds; the reply goes to the count handler instead of
        // building feeds.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        req.addDataItem("property", "mentionmes");

        log.info("retrieveMentionsCount(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                handleMentionsCountResponse(jsonResponse, callback);
            }
        });
    }

    @Override
    public void cleanup() {
        clearSubscribeListener();
    }

    private void clearSubscribeListener() {
        // Checks for both null and "" before unregistering, then clears the id so a second cleanup
        // does nothing.
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            mBinderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    /**
     * Receives full list replies from both subscribe and retrieveMentionFeeds.
     */
    protected abstract void handleMentionsResponse(JsonResponse jsonResponse, Interactor.Callback<List<BinderFeed>> callback);

    /**
     * Receives subscription pushes, with no caller callback; results can only leave through
     * mOnMentionMeFeedCallback.
     */
    protected abstract void handleMentionsUpdate(JsonResponse jsonResponse);

    protected abstract void handleMentionsCountResponse(JsonResponse jsonResponse, final Interactor.Callback<Integer> callback);
}
