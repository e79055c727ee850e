/*
 * Loads a binder's files and pages through the SDK and keeps them current through one
 * subscription. retrievePages registers a listener under a fresh request id and sends a subscribed
 * list request. The first answer is flattened into a list for the caller, and later pushes are
 * sorted into added, updated and deleted files and pages and passed to the callback given to init.
 * Two maps keyed by id cache the entity objects, so the initial load and each push hand out the
 * same instance for the same id. init must run before any request, since every request reads the
 * binder's object id, and cleanup ends the subscription.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageViewInteractorImpl implements PageViewInteractor {
    private static final Logger logger  = LoggerFactory.getLogger(PageViewInteractorImpl.class);

    /**
     * Taken from the factory when the instance is built; every request and listener registration
     * goes through it.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    /**
     * Set by init; every request reads its object id, so a request made before init throws a
     * NullPointerException.
     */
    private BinderObject binder;
    /**
     * Receives the pushed changes from handleSubscribeUpdate; when it is null, pushes still update
     * the maps but nobody is told.
     */
    private BinderFileFolderInteractor.OnBinderFilePageCallback pageCallback;
    /**
     * Id of the active subscription, or null once stopped; stopSubscription uses it to unregister
     * the listener.
     */
    private String requestId;

    /**
     * Entity caches by id, filled by the initial load and by pushed ADD and PAGE_CREATE items, and
     * trimmed by DELETE and PAGE_DELETE. Stopping a subscription does not clear them, so a new
     * retrieval reuses the earlier objects.
     */
    private Map<String, BinderFile> filesById = new HashMap<String, BinderFile>();
    private Map<String, BinderPage> pagesById = new HashMap<String, BinderPage>();

    @Override
    public void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFilePageCallback callback) {
        this.binder = binder;
        this.pageCallback = callback;
    }

    @Override
    public void retrievePages(BinderFolder parent, final Interactor.Callback<List<EntityBase>> callback) {
        // Drops any earlier subscription first, so this instance keeps at most one registered
        // listener; without it, the old listener would keep receiving pushes after a second call.
        stopSubscription();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        this.requestId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, so no reply can arrive unhandled.
        // onExecute carries the initial list, and onResponse carries the later pushed changes.
        binderSdk.registerSubscribeListener(requestId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onExecute(JsonResponse response, String reqId) {
                handlePagesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleSubscribeUpdate(response);
            }

        });
        req.setRequestId(requestId);
        if (parent != null) {
            req.setItemId(parent.getId());
        }
        req.setObjectId(binder.getObjectId());
        // A subscribed request stays open so the SDK can push later changes under the same request
        // id; it is sent with sendLongRequest.
        req.setSubscribe(true);
        req.addFilter("is_load_pages");
        req.addDataItem("property", "files");
        logger.info("retrievePages(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void createTodo(String title, final Interactor.Callback<BinderTodo> callback) {
        // Null or empty titles throw before anything is sent, so the callback is never called for
        // them.
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("name", title);
        logger.info("createTodo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderTodo todo = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("todo_id");
                        todo = new BinderTodo();
                        todo.setId(id);
                        todo.setObjectId(binder.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(todo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    @Override
    public void setLocalMode(boolean local, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("SET_LOCAL_MODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("is_local_mode", local);
        logger.info("setLocalMode(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Completes with null, since the Void result carries no value.
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    @Override
    public void cleanup() {
        // Only unregisters the listener; the cached maps and the page callback are kept.
        stopSubscription();
    }

    /**
     * Builds the flat list for the initial load. A file with no pages appears itself, while a file
     * with pages contributes only its pages, in response order. For file f1 with no pages and file
     * f2 with pages p1 and p2, the result is [f1, p1, p2]. A null response is logged and the
     * callback is never called.
     */
    private void handlePagesResponse(JsonResponse response, final Interactor.Callback<List<EntityBase>> callback) {
        if (response == null) {
            logger.warn("handlePagesResponse(), no response content!");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<EntityBase> entities = new ArrayList<EntityBase>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataFiles = data.datasWithKey("files");
                if (dataFiles != null) {
                    for (JsonResponseData fileItem : dataFiles) {
                        String fileId = fileItem.stringValueWithKey("id");
                        // Reusing the cached object keeps the same instance as one already handed
                        // out by a push or an earlier load.
                        BinderFile file = filesById.get(fileId);
                        if (file == null) {
                            file = new BinderFile();
                            file.setId(fileId);
                            file.setObjectId(binder.getObjectId());
                            filesById.put(fileId, file);
                        }

                        List<JsonResponseData> dataPages = fileItem.datasWithKey("pages");
                        if (dataPages == null || dataPages.isEmpty()) {
                            entities.add(file);
                            continue;
                        }

                        for (JsonResponseData dataPage : dataPages) {
                            String pageId = dataPage.stringValueWithKey("id");
                            BinderPage page = pagesById.get(pageId);
                            if (page == null) {
                                page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pagesById.put(pageId, page);
                            }
                            entities.add(page);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(entities);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Sorts each pushed item by its operation into six lists, each created only when first needed,
     * then reports each non-empty list once. UPDATE and DELETE items whose ids are not in the maps
     * are ignored, and unknown operations are skipped. Failed responses are dropped without
     * calling any callback.
     */
    private void handleSubscribeUpdate(JsonResponse response) {
        if (response == null) {
            logger.warn("handlePagesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code != JsonResponse.ResponseCodeType.SUCCESS) {
            return ;
        }

        List<BinderFile> fileUpdatedArray = null;
        List<BinderFile> fileAddedArray = null;
        List<BinderFile> fileDeletedArray = null;
        List<BinderPage> pageUpdatedArray = null;
        List<BinderPage> pageAddedArray = null;
        List<BinderPage> pageDeletedArray = null;

        JsonResponseData data = response.getDatas();
        if (data != null) {
            List<JsonResponseData> dataFiles = data.datasWithKey("files");
            if (dataFiles != null) {
                for (JsonResponseData item : dataFiles) {
                    String id = item.stringValueWithKey("id");
                    String operation = item.stringValueWithKey("operation");

                    if ("ADD".equals(operation)) {
                        // Added files and pages are put into the maps, so a later UPDATE or
                        // DELETE for them can find them.
                        BinderFile file = filesById.get(id);
                        if (file == null) {
                            file = new BinderFile();
                            file.setId(id);
                            file.setObjectId(binder.getObjectId());
                            filesById.put(id, file);
                        }
                        if (fileAddedArray == null) {
                            fileAddedArray = new ArrayList<BinderFile>();
                        }
                        fileAddedArray.add(file);
                    } else if ("UPDATE".equals(operation)) {
                        BinderFile file = filesById.get(id);
                        if (file != null) {
                            if (fileUpdatedArray == null) {
                                fileUpdatedArray = new ArrayList<BinderFile>();
                            }
                            fileUpdatedArray.add(file);
                        }
                    } else if ("DELETE".equals(operation)) {
                        // Removing the entry here means a later UPDATE for the same id finds
                        // nothing and is ignored.
                        BinderFile file = filesById.remove(id);
                        if (file != null) {
                            if (fileDeletedArray == null) {
                                fileDeletedArray = new ArrayList<BinderFile>();
                            }
                            fileDeletedArray.add(file);
                        }
                    } else if ("PAGE_CREATE".equals(operation)) {
                        // Page operations take their id from page_id; file operations use the
                        // item's id key.
                        String pageId = item.stringValueWithKey("page_id");
                        BinderPage page = pagesById.get(pageId);
                        if (page == null) {
                            page = new BinderPage();
                            page.setId(pageId);
                            page.setObjectId(binder.getObjectId());
                            pagesById.put(pageId, page);
                        }
                        if (pageAddedArray == null) {
                            pageAddedArray = new ArrayList<BinderPage>();
                        }
                        pageAddedArray.add(page);
                    } else if ("PAGE_UPDATE".equals(operation)) {
                        String pageId = item.stringValueWithKey("page_id");
                        BinderPage page = pagesById.get(pageId);
                        if (page != null) {
                            if (pageUpdatedArray == null) {
                                pageUpdatedArray = new ArrayList<BinderPage>();
                            }
                            pageUpdatedArray.add(page);
                        }
                    } else if ("PAGE_DELETE".equals(operation)) {
                        String pageId = item.stringValueWithKey("page_id");
                        BinderPage page = pagesById.remove(pageId);
                        if (page != null) {
                            if (pageDeletedArray == null) {
                                pageDeletedArray = new ArrayList<BinderPage>();
                            }
                            pageDeletedArray.add(page);
                        }
                    }

                    if (item.hasKey("file_thumbnail_changed")) {
                    }

                    if (item.hasKey("page_thumbnail_changed")) {
                    }
                }
            }
        }

        // Callbacks run in a fixed order: file order, page order, then files created, updated and
        // deleted, then pages in the same way. For a push with ADD f3 and DELETE f1,
        // onBinderFilesCreated([f3]) runs before onBinderFilesDeleted([f1]).
        if (pageCallback != null) {
            // The order flags are read from the top-level data, not from the individual items.
            if (data != null && data.hasKey("file_order_update")) {
                pageCallback.onBinderFileOrderUpdated(null);
            }
            if (data != null && data.hasKey("page_order_update")) {
                pageCallback.onBinderPageOrderUpdated();
            }

            if (fileAddedArray != null && !fileAddedArray.isEmpty()) {
                pageCallback.onBinderFilesCreated(fileAddedArray);
            }
            if (fileUpdatedArray != null && !fileUpdatedArray.isEmpty()) {
                pageCallback.onBinderFilesUpdated(fileUpdatedArray);
            }
            if (fileDeletedArray != null && !fileDeletedArray.isEmpty()) {
                pageCallback.onBinderFilesDeleted(fileDeletedArray);
            }

            if (pageAddedArray != null && !pageAddedArray.isEmpty()) {
                pageCallback.onBinderPagesCreated(pageAddedArray);
            }
            if (pageUpdatedArray != null && !pageUpdatedArray.isEmpty()) {
                pageCallback.onBinderPagesUpdated(pageUpdatedArray);
            }
            if (pageDeletedArray != null && !pageDeletedArray.isEmpty()) {
                pageCallback.onBinderPagesDeleted(pageDeletedArray);
            }
        }
    }

    /**
     * Does nothing when no subscription is active, and clearing the id makes a repeated call a
     * no-op.
     */
    private void stopSubscription() {
        if (!StringUtils.isEmpty(requestId)) {
            binderSdk.unregisterSubscribeListener(requestId);
            requestId = null;
        }
    }

}
