/*
 * Wraps one binder page in a request and callback layer on top of the SDK returned by SdkFactory.
 * Each public action builds a JsonRequest that carries a fresh UUID as its request id plus the
 * page's ids, sends it, and turns the response's code into onCompleted or onError on the caller's
 * callback. init must come first, because nearly every method reads the page it stores. subscribe,
 * retrieveElements and retrieveComments register long-lived listeners under request ids kept in
 * fields; cleanup releases them. Two id-keyed caches make list replies and later change batches
 * hand out the same element and comment objects for the same id.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.io.File;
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
 * Keeps per-page state: the page and its event callback from init, the ids of registered
 * listeners, and the caches that the list handlers fill.
 */
public class PageProfileInteractorImpl implements PageProfileInteractor
{
    private static final Logger logger = LoggerFactory.getLogger(PageProfileInteractorImpl.class);

    /**
     * Every request in this class goes through this SDK instance, which is taken once in the
     * constructor.
     */
    private MxBinderSdk binderSdk;

    /**
     * Null until init runs. Every request method except unsubscribe dereferences it without a
     * check, so calling one of them before init throws a NullPointerException.
     */
    private BinderPage page;
    /**
     * Receives pushed page, element and comment events. It may be null, and every use checks it
     * first.
     */
    private OnBinderPageCallback callback;

    /**
     * Non-null only while a listener is registered under this id. unregisterElementsListener
     * resets it to null.
     */
    private String elementsRequestId;
    /**
     * Set on the first subscribe and reused by later ones. unsubscribe resets it to null so that
     * the next subscribe registers again.
     */
    private String subscribeRequestId;
    /**
     * Non-null only while the comments listener is registered. unregisterCommentsListener resets
     * it to null.
     */
    private String commentsRequestId;

    /**
     * Maps an element id to the single BinderPageElement instance handed out for it. The list
     * handler and ADD entries fill it, and only DELETE entries remove from it. cleanup leaves it
     * as is.
     */
    private Map<String, BinderPageElement> elementCache;
    /**
     * Comment counterpart of elementCache, with the same fill and remove rules, applied by the
     * comment handlers.
     */
    private Map<String, BinderComment> commentCache;

    public PageProfileInteractorImpl()
    {
        binderSdk = SdkFactory.getBinderSdk();
        elementCache = new HashMap<>();
        commentCache = new HashMap<>();
    }

    /**
     * Only stores its arguments and sends nothing. subscribe and the retrieve methods must be
     * called afterwards.
     */
    @Override
    public void init(BinderPage page, OnBinderPageCallback callback)
    {
        this.page = page;
        this.callback = callback;
    }

    @Override
    public void subscribe()
    {
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_PAGE");
        // Only the first call registers a listener. Later calls, until unsubscribe, resend the
        // request under the same id, so a single listener keeps receiving the events.
        if (StringUtils.isEmpty(subscribeRequestId)) {
            subscribeRequestId = UUID.randomUUID().toString();
            // onExecute is left empty. Only pushes arriving through onResponse are parsed, as page
            // events.
            binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse response, String requestId)
                {
                }

                @Override
                public void onResponse(JsonResponse response, String requestId)
                {
                    handlePageUpdated(response);
                }
            });
        }
        // The id is set outside the if block so that a repeated subscribe carries the id of the
        // listener already registered.
        req.setRequestId(subscribeRequestId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        logger.info("subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveElements(final Interactor.Callback<List<BinderPageElement>> callback)
    {
        // Drops any earlier elements listener first. Without this, a second call would leave the
        // old listener alive, still delivering lists to the old caller's callback.
        unregisterElementsListener();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        elementsRequestId = UUID.randomUUID().toString();
        // onExecute delivers the full list to the callback passed to this call. onResponse
        // delivers operation-tagged change batches to the page callback from init.
        binderSdk.registerSubscribeListener(elementsRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId)
            {
                handleElementsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                handleElementsUpdate(response);
            }
        });
        req.setRequestId(elementsRequestId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // Asks for the "elements" property. The handlers read the reply under the same "elements"
        // key.
        req.addDataItem("property", "elements");
        // Marks the list request as a subscription. Later change batches on this id reach the
        // onResponse path above.
        req.setSubscribe(true);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveComments(final Interactor.Callback<List<BinderComment>> callback)
    {
        // Same replace-then-register sequence as retrieveElements, here for the comments listener
        // and its id.
        unregisterCommentsListener();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        commentsRequestId = UUID.randomUUID().toString();
        // The initial reply goes to this call's callback through handleCommentsResponse. Later
        // batches go to the page callback through handleCommentsUpdate.
        binderSdk.registerSubscribeListener(commentsRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId)
            {
                handleCommentsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                handleCommentsUpdate(response);
            }
        });
        req.setRequestId(commentsRequestId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // Asks for "page_comments". Both comment handlers read that same key from the reply.
        req.addDataItem("property", "page_comments");
        req.setSubscribe(true);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void deleteElement(BinderPageElement element, final Interactor.Callback<Void> callback)
    {
        // Wraps the single element in a one-item list. element must not be null, because
        // deleteElements reads its id.
        deleteElements(Arrays.asList(element), callback);
    }

    @Override
    public void deleteElements(List<BinderPageElement> elements, final Interactor.Callback<Void> callback)
    {
        // A null or empty list only logs. The callback is not called, so the caller gets no reply
        // at all.
        if (elements == null || elements.isEmpty()) {
            logger.warn("deleteElements(), <elements> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // Only the ids are sent, in the order of the given list.
        List<String> elementIds = new ArrayList<>();
        for (BinderPageElement element : elements) {
            elementIds.add(element.getId());
        }
        req.addDataItem("elements", elementIds);
        logger.info("deleteElements(), req={}", req);
        // One-shot listener. SUCCESS gives onCompleted(null), and any other code passes on the
        // response's error code and description. A null callback makes the reply ignored.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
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
    public void createElement(String svgTag, Interactor.Callback<BinderPageElement> callback)
    {
        // Uses element type 0 when the caller gives none.
        createElement(svgTag, 0, callback);
    }

    @Override
    public void createElement(String svgTag, int elementType, Interactor.Callback<BinderPageElement> callback)
    {
        // The casts pick the String overload, because a bare null would match both the String and
        // the List<String> overloads.
        createElement(svgTag, elementType, (String)null, (String)null, callback);
    }

    @Override
    public void createElement(String svgTag, int elementType, String name, String path, Interactor.Callback<BinderPageElement> callback)
    {
        // Wraps a single name and path in one-item lists, and keeps null as null. For example,
        // name "a.png" with path null gives names [a.png] and paths null.
        List<String> names = null;
        if (name != null) {
            names = Arrays.asList(name);
        }

        List<String> paths = null;
        if (path != null) {
            paths = Arrays.asList(path);
        }
        createElement(svgTag, elementType, names, paths, callback);
    }

    @Override
    public void createElement(String svgTag, int elementType, List<String> names, List<String> paths, final Interactor.Callback<BinderPageElement> callback)
    {
        // An empty or null svgTag only logs and returns, without calling the callback.
        if (StringUtils.isEmpty(svgTag)) {
            logger.warn("createElement(), <svgTag> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // The request is marked silent when notifications are switched off for the page's binder.
        if (binderSdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }
        req.addDataItem("svg_tag", svgTag);
        req.addDataItem("type", elementType);
        // resource_names is left out when names is null, while resource_paths is always sent, even
        // as an empty list.
        if (names != null) {
            req.addDataItem("resource_names", names);
        }
        // Copies each non-empty path into the SDK's resource temp folder and sends the copy's
        // absolute path. Empty entries are skipped, so paths ["", "/x"] give one entry.
        List<String> dstFiles = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                if (StringUtils.isEmpty(path)) continue;
                File file = CoreFileUtil.copyFileToDirectory(path, SdkFactory.getBinderSdk().getResourceTempFolder());
                dstFiles.add(file.getAbsolutePath());
            }
        }
        req.addDataItem("resource_paths", dstFiles);
        logger.info("createElement(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Resolves the reply's item_id to the cached instance, or else a new stub
                    // holding only the id and the page's object id. The stub is not put into
                    // elementCache. Without response data, onCompleted receives null.
                    BinderPageElement element = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("item_id");
                        element = elementCache.get(id);
                        if (element == null) {
                            element = new BinderPageElement();
                            element.setId(id);
                            element.setObjectId(page.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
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
    public void updateElement(BinderPageElement element, String svgTag, Interactor.Callback<BinderPageElement> callback)
    {
        // Delegates with null names and paths, so no resource files are copied.
        updateElement(element, svgTag, null, null, callback);
    }

    @Override
    public void updateElement(BinderPageElement element, String svgTag, List<String> names, List<String> paths, final Interactor.Callback<BinderPageElement> callback)
    {
        // Only null is rejected here, unlike createElement, so an empty svgTag is still sent. A
        // rejected call logs and returns without calling the callback.
        if (element == null || svgTag == null) {
            logger.warn("updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // Here the item id is the element's id, not the page's. The object id still comes from the
        // page.
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("svg_tag", svgTag);
        // resource_names is added even when names is null.
        req.addDataItem("resource_names", names);
        List<String> dstFiles = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                if (StringUtils.isEmpty(path)) continue;
                File file = CoreFileUtil.copyFileToDirectory(path, SdkFactory.getBinderSdk().getResourceTempFolder());
                dstFiles.add(file.getAbsolutePath());
            }
        }
        req.addDataItem("resource_paths", dstFiles);
        logger.info("updateElement(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                // Resolves the result exactly as createElement does: the cached instance, else an
                // uncached stub, or null without data.
                BinderPageElement element = null;
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("item_id");
                        element = elementCache.get(id);
                        if (element == null) {
                            element = new BinderPageElement();
                            element.setId(id);
                            element.setObjectId(page.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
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
    public void createComment(String text, String mediaPath, long mediaLength, final Interactor.Callback<BinderComment> callback)
    {
        // The action depends on mediaPath. An empty path sends a text-only CREATE_PAGE_COMMENT,
        // and any other path sends UPLOAD_PAGE_COMMENT with the file.
        JsonRequest req = new JsonRequest(StringUtils.isEmpty(mediaPath) ? "CREATE_PAGE_COMMENT" : "UPLOAD_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // The media file is copied into the temp folder first, and the copy's path is sent with
        // mediaLength as the duration.
        if (StringUtils.isNotEmpty(mediaPath)) {
            File file = CoreFileUtil.copyFileToDirectory(mediaPath, SdkFactory.getBinderSdk().getResourceTempFolder());
            req.addDataItem("path", file.getAbsolutePath());
            req.addDataItem("duration", mediaLength);
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        // Text is optional when media is present, and is sent alongside the file if given.
        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }
        if (binderSdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }

        logger.info("createComment(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                // Always builds a new comment stub from item_id and never consults commentCache.
                // It stays null when the response has no data.
                BinderComment comment = null;
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("item_id");
                        comment = new BinderComment();
                        comment.setId(id);
                        comment.setObjectId(page.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(comment);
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
    public void updateComment(BinderComment comment, String text, final Interactor.Callback<Void> callback)
    {
        // A null comment throws, while empty text only logs and returns without calling the
        // callback.
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        if (StringUtils.isEmpty(text)) {
            logger.warn("updateComment(), <text> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // This second setItemId replaces the page id set just above, so the request carries the
        // comment's id as its item id and the page's object id.
        req.setItemId(comment.getId());
        req.addDataItem("text", text);
        logger.info("updateComment(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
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
    public void deleteComment(BinderComment comment, final Interactor.Callback<Void> callback)
    {
        // A null comment throws IllegalArgumentException before anything is sent.
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // Unlike updateComment, the item id stays the page's, and the comment is named through the
        // comment_id data item.
        req.addDataItem("comment_id", comment.getId());
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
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
    public void rotate(long degree, final Interactor.Callback<Void> callback)
    {
        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // Uses the same UPDATE_PAGE action as rename and differs only in the data key. The degree
        // value is passed on unchecked.
        req.addDataItem("rotate", degree);
        logger.info("rotate(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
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
    public void updateVector(String filePath, boolean generateFeed, final Interactor.Callback<Void> callback)
    {
        // An empty path logs and returns, and the callback is not called.
        if (StringUtils.isEmpty(filePath)) {
            logger.warn("updateVector(), <filePath> cannot be empty!");
            return;
        }

        // The file is copied before the request is built, and only the copy's absolute path is
        // sent.
        File file = CoreFileUtil.copyFileToDirectory(filePath, binderSdk.getResourceTempFolder());
        JsonRequest req = new JsonRequest("UPDATE_PAGE_VECTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("file_path", file.getAbsolutePath());
        req.addDataItem("generate_feed", generateFeed);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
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
    public void requestPageEditor(final Interactor.Callback<Void> callback)
    {
        // Asks for the page editor lock. The result reaches the caller only through the callback.
        JsonRequest req = new JsonRequest("REQUEST_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        logger.info("requestPageEditor(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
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
    public void removePageEditor(final Interactor.Callback<Void> callback)
    {
        // Releases the editor lock taken through requestPageEditor, with the same reply handling.
        JsonRequest req = new JsonRequest("REMOVE_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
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
    public void rename(String name, final Interactor.Callback<Void> callback)
    {
        // An empty name logs and returns without calling the callback.
        if (StringUtils.isEmpty(name)) {
            logger.warn("<name> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("new_name", name);
        logger.info("rename(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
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
    public void cleanup()
    {
        // Unregisters both list listeners, then sends the unsubscribe request and drops the
        // page-event listener. The caches and the init state stay as they are.
        unregisterElementsListener();
        unregisterCommentsListener();
        unsubscribe();
    }

    /**
     * Turns the first reply to retrieveElements into a list in reply order, reusing cached
     * instances and caching new ids. For example, ids [e1, e2] with e1 already cached give [cached
     * e1, new e2], and the cache then holds both. A null response only logs, and missing data
     * yields an empty list.
     */
    private void handleElementsResponse(JsonResponse response, Interactor.Callback<List<BinderPageElement>> callback)
    {
        if (response == null) {
            logger.warn("handleElementsResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPageElement> elements = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataElements = data.datasWithKey("elements");
                if (dataElements != null) {
                    for (JsonResponseData itemData : dataElements) {
                        String id = itemData.stringValueWithKey("id");
                        BinderPageElement element = elementCache.get(id);
                        if (element == null) {
                            element = new BinderPageElement();
                            element.setId(id);
                            element.setObjectId(page.getObjectId());
                            elementCache.put(id, element);
                        }
                        elements.add(element);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(elements);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Sorts a pushed batch into added, updated and deleted elements, then reports them through the
     * page callback. A null response logs, and a non-SUCCESS code is dropped without any callback.
     */
    private void handleElementsUpdate(JsonResponse response)
    {
        if (response == null) {
            logger.warn("handleElementsUpdate(), no response content!");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPageElement> updatedArray = new ArrayList<>();
            List<BinderPageElement> addedArray = new ArrayList<>();
            List<BinderPageElement> deletedArray = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> values = data.datasWithKey("elements");
                if (values != null) {
                    for (JsonResponseData item : values) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");

                        // ADD reuses a cached instance when one exists, so a repeated ADD for the
                        // same id reports the same object again.
                        if ("ADD".equals(operation)) {
                            BinderPageElement element = elementCache.get(id);
                            if (element == null) {
                                element = new BinderPageElement();
                                element.setId(id);
                                element.setObjectId(page.getObjectId());
                                elementCache.put(id, element);
                            }
                            addedArray.add(element);

                        } else if ("UPDATE".equals(operation)) {
                            BinderPageElement element = elementCache.get(id);
                            if (element != null) {
                                updatedArray.add(element);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE takes the element out of the cache. An id that was not cached
                            // is dropped, and other operation strings are ignored.
                            BinderPageElement element = elementCache.remove(id);
                            if (element != null) {
                                deletedArray.add(element);
                            }
                        }
                    }
                }
            }
            // Fires in a fixed order, created then updated then deleted, each only when non-empty.
            // For example, a batch [ADD a, DELETE b (cached), UPDATE c (not cached)] calls
            // onPageElementsCreated([a]) and then onPageElementsDeleted([b]).
            if (callback != null) {
                if (!addedArray.isEmpty()) {
                    callback.onPageElementsCreated(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    callback.onPageElementsUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    callback.onPageElementsDeleted(deletedArray);
                }
            }
        }
    }

    /**
     * Reads each entry under "event" and dispatches on its name, one callback per entry, so two
     * PAGE_UPDATED entries call onPageUpdated twice. Unknown names and non-SUCCESS codes are
     * ignored.
     */
    private void handlePageUpdated(JsonResponse response)
    {
        if (response == null) {
            logger.warn("handlePageUpdated(), no response content!");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> values = data.datasWithKey("event");
                if (values != null) {
                    for (JsonResponseData itemData : values) {
                        String event = itemData.stringValueWithKey("name");
                        if ("PAGE_VECTOR_UPDATED".equals(event)) {
                            if (callback != null) {
                                callback.onPageVectorUpdated();
                            }
                        } else if ("PAGE_UPDATED".equals(event)) {
                            if (callback != null) {
                                callback.onPageUpdated();
                            }
                        } else if ("PAGE_DELETED".equals(event)) {
                            if (callback != null) {
                                callback.onPageDeleted();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Comment counterpart of handleElementsResponse. It keeps reply order, reuses or caches
     * instances by id, and reports a null response only through a log.
     */
    private void handleCommentsResponse(JsonResponse response, Interactor.Callback<List<BinderComment>> callback)
    {
        if (response == null) {
            logger.warn("handleCommentsResponse(), no response content!");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> comments = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> values = data.datasWithKey("page_comments");
                if (values != null) {
                    for (JsonResponseData itemData : values) {
                        String id = itemData.stringValueWithKey("id");
                        BinderComment comment = commentCache.get(id);
                        if (comment == null) {
                            comment = new BinderComment();
                            comment.setId(id);
                            comment.setObjectId(page.getObjectId());
                            commentCache.put(id, comment);
                        }
                        comments.add(comment);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(comments);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Comment counterpart of handleElementsUpdate. It has the same ADD, UPDATE and DELETE cache
     * rules and the same created, updated, deleted callback order.
     */
    private void handleCommentsUpdate(JsonResponse response)
    {
        if (response == null) {
            logger.warn("handleCommentsUpdate(), no response content!");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> updatedArray = new ArrayList<>();
            List<BinderComment> addedArray = new ArrayList<>();
            List<BinderComment> deletedArray = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> values = data.datasWithKey("page_comments");
                if (values != null) {
                    for (JsonResponseData item : values) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            BinderComment comment = commentCache.get(id);
                            if (comment == null) {
                                comment = new BinderComment();
                                comment.setId(id);
                                comment.setObjectId(page.getObjectId());
                                commentCache.put(id, comment);
                            }
                            addedArray.add(comment);

                        } else if ("UPDATE".equals(operation)) {
                            BinderComment comment = commentCache.get(id);
                            if (comment != null) {
                                updatedArray.add(comment);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderComment comment = commentCache.remove(id);
                            if (comment != null) {
                                deletedArray.add(comment);
                            }
                        }
                    }
                }
            }
            if (callback != null) {
                if (!addedArray.isEmpty()) {
                    callback.onPageCommentsCreated(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    callback.onPageCommentsUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    callback.onPageCommentsDeleted(deletedArray);
                }
            }
        }
    }

    /**
     * The page check lets cleanup run before init without throwing. In that case nothing is sent,
     * and the subscribe listener is left as it is.
     */
    private void unsubscribe()
    {
        if (page == null) {
            logger.warn("unsubscribe(), no page object!");
            return;
        }
        JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        logger.info("unsubscribe(), req={}", req);
        // Sent with a null listener, so no reply is handled here.
        binderSdk.sendRequest(req, null);
        // Resetting the id lets a later subscribe register a fresh listener.
        if (StringUtils.isNotEmpty(subscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    private void unregisterCommentsListener()
    {
        // Does nothing when no listener is registered, so calling it again, as cleanup may, is
        // harmless.
        if (StringUtils.isNotEmpty(commentsRequestId)) {
            binderSdk.unregisterSubscribeListener(commentsRequestId);
            commentsRequestId = null;
        }
    }

    private void unregisterElementsListener()
    {
        // Same guard as for comments. Resetting the id makes a repeated call a no-op.
        if (StringUtils.isNotEmpty(elementsRequestId)) {
            binderSdk.unregisterSubscribeListener(elementsRequestId);
            elementsRequestId = null;
        }
    }
}
