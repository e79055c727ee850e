/*
 * Wraps the user's category list and its category operations as JSON requests sent through the
 * binder SDK, and turns each SDK reply into a Callback result. retrieveCategories registers one
 * long-lived subscription whose id is kept in requestId. Its onExecute replies rebuild the full
 * list through handleCategoriesResponse, and its onResponse replies apply ADD, UPDATE and DELETE
 * entries through handleCategoriesUpdate and report them to the listener set by init. Both
 * handlers share categoryMap, so the same UserCategory object stands for an id across the full
 * list and later change events. The other operations are one-shot requests, each with its own
 * random request id, and they do not touch categoryMap; cleanup ends the subscription.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model class for {@link com.belrazo.binder.model.entity.UserCategory}
 *
 */
public class UserCategoriesInteractorImpl implements UserCategoriesInteractor {

    /**
     * Logs each outgoing request at info level and missing reply content at warn level.
     */
    private static final Logger logger = LoggerFactory.getLogger(UserCategoriesInteractorImpl.class);

    /**
     * Taken from SdkFactory in the constructor, so it is set before any method runs; init does not
     * replace it.
     */
    private MxBinderSdk sdk;

    /**
     * Receives change events from handleCategoriesUpdate. It is null before init and after
     * cleanup, and then change events still update categoryMap but are reported to no one.
     */
    private OnUserCategoryCallback listener;

    /**
     * Cache keyed by category id, filled by both reply handlers and pruned only by DELETE change
     * events. It is kept across cleanup, so a later subscription reuses the same objects.
     */
    private Map<String, UserCategory> categoryMap = new HashMap<>();

    /**
     * Id of the live subscription listener, or null when none is registered; unsubscribe uses it
     * to unregister that listener before a new one is set up.
     */
    private String requestId;

    public UserCategoriesInteractorImpl() {
        this.sdk = SdkFactory.getBinderSdk();
    }

    /**
     * Only stores the listener, because the sdk is already set by the constructor; it is needed
     * only to receive change events.
     */
    @Override
    public void init(OnUserCategoryCallback listener) {
        this.listener = listener;
    }

    /**
     * Subscribes user category list. When user category is created/updated/deleted, You can get notified.
     * <p/>
     * You should to {@link #cleanup()} if you don't need this anymore.
     */
    @Override
    public void retrieveCategories(final Callback<List<UserCategory>> callback) {
        // Drops any earlier subscription first, so repeated calls leave at most one registered
        // listener and an older call's callback is no longer reached.
        unsubscribe();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A fresh id for each subscription, stored so that cleanup and the next call can
        // unregister exactly this listener.
        requestId = UUID.randomUUID().toString();
        // Registering before sendLongRequest means the handler is already in place when replies
        // for this id come back.
        sdk.registerSubscribeListener(requestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleCategoriesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCategoriesUpdate(response);
            }

        });

        req.setRequestId(requestId);
        req.setObjectId(sdk.getUserId());
        // Flags the request as a subscription that asks for categories with each entry's
        // boards_count, which both handlers read as the binder count; it is sent as a long request
        // to match the OnSubscribeListener registered under the same id.
        req.setSubscribe(true);
        req.addDataItem("property", "categories");
        req.addDataItem("properties", Arrays.asList("boards_count"));

        logger.info("retrieveCategories(), req={}", req);
        sdk.sendLongRequest(req);
    }

    /**
     * retrieve the user category boards list
     */
    @Override
    public void retrieveBinders(@NonNull UserCategory category, final Callback<List<UserBinder>> callback) {
        // This explicit check is needed because @NonNull is only an annotation and does not stop a
        // null at run time.
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        // The category id is sent as the item id and the user id as the object id; the boards
        // entries of the reply become the binder list.
        req.setItemId(category.getId());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("property", "boards");

        logger.info("retrieveBinders(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(
                    final JsonResponse response,
                    String requestId
            ) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if(code == JsonResponse.ResponseCodeType.SUCCESS){
                    // The list starts empty, so a success reply with no data or no boards key
                    // completes with an empty list rather than null.
                    List<UserBinder> binders = new ArrayList<>();
                    final JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> values = data.datasWithKey("boards");
                        if(values != null){
                            for (final JsonResponseData itemData : values){
                                // Each binder carries only its id and the current user id; no
                                // other board fields are read from the reply.
                                String id = itemData.stringValueWithKey("id");
                                UserBinder binder = new UserBinder();
                                binder.setId(id);
                                binder.setObjectId(sdk.getUserId());
                                binders.add(binder);
                            }

                        }
                    }

                    // A null callback is allowed: the reply is then dropped silently, here and in
                    // every other callback-based handler of this class.
                    if(callback != null){
                        callback.onCompleted(binders);
                    }

                }else if(callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

        });
    }

    /**
     * Rename category name.
     */
    @Override
    public void updateCategory(@NonNull UserCategory category, String name, final Callback<Void> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        // StringUtils.isEmpty rejects both null and the empty string, whatever the message says; a
        // blank name such as three spaces still passes.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<name> must not be null!");
        }

        final JsonRequest req = new JsonRequest("UPDATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(category.getId());
        req.setObjectId(sdk.getUserId());
        // Only the new name is sent; the local UserCategory object is not renamed here.
        req.addDataItem("category_name", name);

        logger.info("updateCategory(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(
                    final JsonResponse response,
                    String requestId
            ) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if(code == JsonResponse.ResponseCodeType.SUCCESS){
                    if(callback != null){
                        callback.onCompleted(null);
                    }

                }else if(callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

        });
    }

    /**
     * Create category
     */
    @Override
    public void createCategory(@NonNull String name, final Callback<UserCategory> callback) {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<name> must not be null!");
        }

        final JsonRequest req = new JsonRequest("CREATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("category_name", name);

        logger.info("createCategory(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(
                    final JsonResponse response,
                    String requestId
            ) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if(code == JsonResponse.ResponseCodeType.SUCCESS){
                    // Stays null when a success reply carries no data, so onCompleted can receive
                    // null. Otherwise it is a new object holding only the returned category_id,
                    // and it is not put into categoryMap.
                    UserCategory category = null;
                    final JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("category_id");
                        // create a category object
                        category = new UserCategory();
                        category.setId(id);
                        category.setObjectId(sdk.getUserId());

                    }

                    if(callback != null){
                        callback.onCompleted(category);
                    }

                }else if(callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

        });
    }

    /**
     *  remove the category
     */
    @Override
    public void deleteCategory(@NonNull UserCategory category, final Callback<Void> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        final JsonRequest req = new JsonRequest("DELETE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        // Unlike updateCategory, the category id goes in as a data item, not as the item id.
        // categoryMap is left as it is and is pruned only when a DELETE change event arrives on
        // the subscription.
        req.addDataItem("category_id", category.getId());

        logger.info("deleteCategory(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(
                    final JsonResponse response,
                    String requestId
            ) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if(code == JsonResponse.ResponseCodeType.SUCCESS){
                    if(callback != null){
                        callback.onCompleted(null);
                    }

                }else if(callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

        });
    }

    /**
     *  assign binder to category
     */
    @Override
    public void assignToCategory(UserBinder binder, UserCategory category, final Callback<Void> callback) {
        if (binder == null || category == null) {
            throw new IllegalArgumentException("<binder> or <category> must not be null!");
        }

        final JsonRequest req = new JsonRequest("ASSIGN_BOARD_TO_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        // The binder id is the item id and the target category id is a data item; neither cached
        // object is changed on success.
        req.setItemId(binder.getId());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("category_id", category.getId());

        logger.info("assignToCategory(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(
                    final JsonResponse response,
                    String requestId
            ) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if(code == JsonResponse.ResponseCodeType.SUCCESS){
                    if(callback != null){
                        callback.onCompleted(null);
                    }

                }else if(callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

        });
    }

    @Override
    public void assignToCategory(UserBinder binder, UserCategory category, UserBinder nextBoard, Callback<Void> callback) {
        throw new UnsupportedOperationException("This API is supported in future.");
    }

    @Override
    public void moveCategory(UserCategory category, UserCategory nextCategory, final Callback<Void> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        final JsonRequest req = new JsonRequest("USER_REORDER_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("src_category", category.getId());
        // nextCategory's id is sent as before_category; when it is null that key is left out and
        // only src_category is sent.
        if(nextCategory != null) {
            req.addDataItem("before_category", nextCategory.getId());
        }
        logger.info("moveCategory(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(
                    final JsonResponse response,
                    String requestId
            ) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if(code == JsonResponse.ResponseCodeType.SUCCESS){
                    if(callback != null){
                        callback.onCompleted(null);
                    }

                }else if(callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

        });
    }


    /**
     * Cleanup the object data.
     */
    @Override
    public void cleanup() {
        // Unregisters the subscription and drops the listener but keeps categoryMap, so a later
        // retrieveCategories hands back the same cached objects for the ids it still lists.
        unsubscribe();
        this.listener = null;
    }

    //////////////////////////////////////////////////////////////////
    // Private methods
    //////////////////////////////////////////////////////////////////
    private void handleCategoriesResponse(JsonResponse response, Callback<List<UserCategory>> callback) {
        // A null reply is only logged; the callback then gets neither onCompleted nor onError.
        if (response == null) {
            logger.warn("handleCategoriesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            // Built fresh from this reply in reply order, so it holds only the ids listed here;
            // ids missing from the reply stay in categoryMap but are not returned.
            List<UserCategory> categories = new ArrayList<>();
            final JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> values = data.datasWithKey("categories");
                if (values != null) {
                    for (JsonResponseData item : values) {
                        String id = item.stringValueWithKey("id");
                        // The long count is narrowed to int, so a count above Integer.MAX_VALUE
                        // would wrap.
                        int binderCount = (int) item.longValueWithKey("boards_count");
                        UserCategory category = categoryMap.get(id);
                        // Existing cached objects are reused, their binder count refreshed from
                        // this full list.
                        if (category == null) {
                            category = new UserCategory();
                            category.setId(id);
                            category.setObjectId(sdk.getUserId());
                            categoryMap.put(id, category);
                        }
                        category.setBinderCount(binderCount);
                        categories.add(category);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(categories);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }

    }

    /**
     * Applies one batch of change entries to categoryMap and reports them grouped by kind.
     * Example: entries ADD c3, UPDATE c1 with boards_count 4 and DELETE c2 give
     * onUserCategoriesCreated([c3]), then onUserCategoriesUpdated([c1]) with c1's count set to 4,
     * then onUserCategoriesDeleted([c2]).
     */
    private void handleCategoriesUpdate(JsonResponse response) {
        if (response == null) {
            logger.warn("handleCategoriesUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserCategory> updatedArray = new ArrayList<>();
            List<UserCategory> addedArray = new ArrayList<>();
            List<UserCategory> deletedArray = new ArrayList<>();
            final JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> values = data.datasWithKey("categories");
                if(values != null){
                    for (final JsonResponseData item : values) {
                        String id = item.stringValueWithKey("id");
                        int binderCount = (int) item.longValueWithKey("boards_count");
                        String operation = item.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            UserCategory category = categoryMap.get(id);
                            // Only a newly created object takes the entry's count; an id that is
                            // already cached is reported as added with its count unchanged.
                            if(category == null) {
                                category = new UserCategory();
                                category.setId(id);
                                category.setObjectId(sdk.getUserId());
                                category.setBinderCount(binderCount);
                                categoryMap.put(id, category);
                            }

                            addedArray.add(category);

                        } else if ("UPDATE".equals(operation)) {
                            UserCategory category = categoryMap.get(id);
                            // UPDATE and DELETE entries for ids not in categoryMap are skipped and
                            // reported nowhere, and entries with any other operation value are
                            // ignored too.
                            if (category != null) {
                                category.setBinderCount(binderCount);
                                updatedArray.add(category);
                            }

                        } else if ("DELETE".equals(operation)) {
                            UserCategory category = categoryMap.remove(id);
                            if (category != null) {
                                deletedArray.add(category);
                            }
                        }

                    }
                }
            }

            // Callbacks go in the fixed order created, updated, deleted, and a kind with an empty
            // list gets no call. A non-success reply produces no call at all.
            if (listener != null) {
                if(!addedArray.isEmpty()){
                    listener.onUserCategoriesCreated(addedArray);
                }

                if(!updatedArray.isEmpty()){
                    listener.onUserCategoriesUpdated(updatedArray);
                }

                if(!deletedArray.isEmpty()){
                    listener.onUserCategoriesDeleted(deletedArray);
                }
            }
        }
    }

    private void unsubscribe() {
        // isEmpty also covers null, so a second call does nothing; clearing requestId after
        // unregistering keeps the next call from unregistering the same listener twice.
        if(!StringUtils.isEmpty(requestId)) {
            sdk.unregisterSubscribeListener(requestId);
            requestId = null;
        }
    }
}
