package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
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

public class TodoProfileInteractorImpl implements TodoProfileInteractor {
    private static final Logger logger = LoggerFactory.getLogger(TodoProfileInteractorImpl.class);

    /**
     * SDK handle taken from SdkFactory at construction; every request and every listener
     * registration in this class goes through it.
     */
    private MxBinderSdk binderSdk;
    private BinderTodo todo;
    /**
     * Receives pushed changes: comment, activity and attachment batches and to-do events. It is
     * distinct from the per-call Interactor.Callback parameters, which share the name callback and
     * shadow this field inside those methods.
     */
    private OnTodoProfileCallback callback;
    /**
     * Cache of comment objects keyed by server id, shared by the list handler and the update
     * handler so one id maps to the same BinderComment instance while it stays cached. Entries
     * leave only on a DELETE push.
     */
    private Map<String, BinderComment> comments = new HashMap<>();
    /**
     * Id under which the current comment-list listener is registered, or null when there is none;
     * used to unregister it before a new retrieve and in cleanup.
     */
    private String commentsRequestId;
    /**
     * Same role as comments, for activity feed items and their listener id.
     */
    private Map<String, BinderFeed> activities = new HashMap<>();
    private String activitiesRequestId;
    /**
     * Same role for references. It keeps every reference seen, including those the list handler
     * leaves out of its result.
     */
    private Map<String, BinderReference> references = new HashMap<>();
    private String referencesRequestId;

    /**
     * Id of the to-do subscription listener; a non-empty value means subscribe() has registered a
     * listener that has not yet been removed.
     */
    private String subscribeRequestId;

    public TodoProfileInteractorImpl() {
        super();
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Stores the target to-do and the push callback. The to-do subscription starts only when both
     * are non-null, since its events are delivered only to that callback. If either is missing, no
     * listener is registered and cleanup later finds no subscribe id to end.
     */
    @Override
    public void init(BinderTodo todo, OnTodoProfileCallback callback) {
        this.todo = todo;
        this.callback = callback;

        if (this.todo != null && this.callback != null) {
            // subscribe for todo updated
            subscribe();
        }
    }

    /**
     * Asks the server to copy this to-do into destBinder, sending the to-do id and the destination
     * binder id. A null destBinder is logged and returns at once without calling the callback, so
     * a caller waiting on it gets no reply.
     */
    @Override
    public void copyTodo(UserBinder destBinder, Interactor.Callback<Void> callback) {
        if (null == destBinder) {
            logger.warn("copyTodo(), <destBinder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("todo_id", todo.getId());
        req.addDataItem("to_board_id", destBinder.getBinderId());

        logger.info("copyTodo(), req={}", req);

        // A SUCCESS code maps to onCompleted(null) and any other code to onError with the server's
        // code and description; callback is optional, hence the null checks. The same mapping
        // repeats in each one-shot request below.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Deletes this to-do on the server. The local caches and subscriptions are left as they are
     * until cleanup runs.
     */
    @Override
    public void deleteTodo(Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("DELETE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("todo_id", todo.getId());

        logger.info("deleteTodo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Fetches the to-do's comments and keeps listening for changes. Any earlier comment listener
     * is removed first, so at most one is live and a second call replaces the first. onExecute is
     * routed to handleCommentsResponse, which answers this call's callback, and onResponse to
     * handleCommentsUpdate, which reports to the profile callback from init.
     */
    @Override
    public void retrieveComments(final Interactor.Callback<List<BinderComment>> callback) {
        unregisterCommentsListener();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A fresh UUID per call ties replies to this call's listener rather than to the one just
        // removed.
        commentsRequestId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request carrying that id is sent,
        // so it is already in place when any reply for that id arrives.
        binderSdk.registerSubscribeListener(commentsRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse jsonResponse, String requestId) {
                handleCommentsResponse(jsonResponse, callback);
            }

            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                handleCommentsUpdate(jsonResponse);
            }
        });

        req.setRequestId(commentsRequestId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        // The property value selects which list of the to-do is returned; handleCommentsResponse
        // and handleCommentsUpdate read the same key back from the response data.
        req.addDataItem("property", "todo_comments");

        logger.info("retrieveComments(), req={}", req);

        // Sent with no inline listener, unlike the one-shot sendRequest calls; replies reach this
        // class only through the listener registered above under the same request id.
        binderSdk.sendLongRequest(req);
    }

    /**
     * Same flow as retrieveComments for the activity list. It replaces any earlier activity
     * listener, routes the first reply to handleActivitiesResponse for this callback and later
     * pushes to handleActivitiesUpdate.
     */
    @Override
    public void retrieveActivities(final Interactor.Callback<List<BinderFeed>> callback) {
        unregisterActivitiesListener();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        activitiesRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(activitiesRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse jsonResponse, String requestId) {
                handleActivitiesResponse(jsonResponse, callback);
            }

            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                handleActivitiesUpdate(jsonResponse);
            }
        });

        req.setRequestId(activitiesRequestId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_activities");

        logger.info("retrieveActivities(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Same flow for the to-do's references. The list this callback receives is filtered by
     * handleReferencesResponse, but later pushes go unfiltered to the profile callback.
     */
    @Override
    public void retrieveReferences(final Interactor.Callback<List<BinderReference>> callback) {
        unregisterReferencesListener();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        referencesRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(referencesRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse jsonResponse, String requestId) {
                handleReferencesResponse(jsonResponse, callback);
            }

            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                handleReferencesUpdate(jsonResponse);
            }
        });

        req.setRequestId(referencesRequestId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_references");

        logger.info("retrieveReferences(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Attaches files and pages to this to-do in one request. Items are sorted by runtime type:
     * BinderFile ids go under files, BinderPage ids under pages, and anything else is dropped
     * silently. Null or empty input logs and returns without calling the callback.
     */
    @Override
    public void createReferences(List<EntityBase> pageOrFiles, final Interactor.Callback<Void> callback) {
        if ((null == pageOrFiles) || (pageOrFiles.isEmpty())) {
            logger.warn("createReferences(), no pages or files!");
            return;
        }

        List<String> pageIds = new ArrayList<>();
        List<String> fileIds = new ArrayList<>();
        for (EntityBase pageOrFile : pageOrFiles) {
            // Checked before BinderPage, so an object that is an instance of both counts only as a
            // file.
            if (BinderFile.class.isInstance(pageOrFile)) {
                fileIds.add(pageOrFile.getId());
            } else if (BinderPage.class.isInstance(pageOrFile)) {
                pageIds.add(pageOrFile.getId());
            }
        }

        JsonRequest req = new JsonRequest("TODO_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // Each key is added only when its list is non-empty. Two files and no pages send
        // files=[f1, f2] with no pages key; if every item was dropped, the request still goes out
        // with neither key.
        if (!fileIds.isEmpty()) {
            req.addDataItem("files", fileIds);
        }
        if (!pageIds.isEmpty()) {
            req.addDataItem("pages", pageIds);
        }

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteReference(BinderReference reference, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("TODO_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        String[] refIds = {reference.getId()};
        req.addDataItem("todo_references", refIds);

        logger.info("deleteReference(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Renames the to-do. Here bad input throws: a null or empty name raises
     * IllegalArgumentException before any request is built. A name of only spaces passes
     * StringUtils.isEmpty and is sent.
     */
    @Override
    public void updateName(String newName, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("<name> must not be empty!");
        }

        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("name", newName);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sets the to-do's note text. No check is made on newDescription before it is added to the
     * request.
     */
    @Override
    public void updateNote(String newDescription, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("note", newDescription);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends newTime unchanged as due_time. The class applies no unit conversion or range check, so
     * the caller must supply the value in the form the server expects.
     */
    @Override
    public void setDueDate(long newTime, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("due_time", newTime);

        logger.info("setDueDate(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same shape as setDueDate, with its own command and the reminder_time key; newTime is again
     * passed through without conversion.
     */
    @Override
    public void setReminderMe(long newTime, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("TODO_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("reminder_time", newTime);

        logger.info("setReminderMe(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Assigns the to-do. A null assignee sends the request with only the to-do ids and no assignee
     * fields. A TeamMember also adds its team id, so its request carries both assignee_item_id and
     * team_id, while any other UserObject carries only assignee_item_id.
     */
    @Override
    public void assignTo(UserObject assignee, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("ASSIGN_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        if (null != assignee) {
            req.addDataItem("assignee_item_id", assignee.getId());
            if (assignee instanceof TeamMember) {
                String teamId = ((TeamMember) assignee).getTeamId();
                req.addDataItem("team_id", teamId);
            }
        }

        logger.info("assignTo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Posts a new comment; null or empty text throws IllegalArgumentException. On success the
     * callback gets a minimal BinderComment holding only the returned item_id and the to-do's
     * object id, or null if the reply had no data. This object is not put into the comments cache.
     * The cached instance for that id is made when an ADD push or a list reply reaches the
     * handlers, so it can be a different object from the one returned here.
     */
    @Override
    public void createComment(String text, final Interactor.Callback<BinderComment> callback) {
        if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("<text> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("text", text);

        logger.info("createComment(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderComment comment = null;
                    JsonResponseData jsonResponseData = jsonResponse.getDatas();
                    if (null != jsonResponseData) {
                        String itemId = jsonResponseData.stringValueWithKey("item_id");
                        comment = new BinderComment();
                        comment.setId(itemId);
                        comment.setObjectId(todo.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(comment);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Edits a comment's text, addressing it by the comment's own id as item id together with the
     * to-do's object id. A null comment or empty text logs a warning and returns without calling
     * the callback, whereas createComment throws.
     */
    @Override
    public void updateComment(BinderComment comment, String text, final Interactor.Callback<Void> callback) {
        if (null == comment) {
            logger.warn("<comment> cannot be null!");
            return;
        }

        if (StringUtils.isEmpty(text)) {
            logger.warn("<text> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(comment.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("text", text);

        logger.info("updateComment(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Deletes a comment, sending its id both as the item id and as comment_id. The annotation does
     * not stop a null at runtime, so the explicit check still logs and returns, again without
     * calling the callback.
     */
    @Override
    public void deleteComment(@NonNull BinderComment comment, final Interactor.Callback<Void> callback) {
        if (null == comment) {
            logger.warn("<comment> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(comment.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("comment_id", comment.getId());

        logger.info("deleteComment(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void markFlagged(boolean flagged, final Interactor.Callback<Void> callback) {
        if (null == todo) {
            logger.warn("markFlagged(), no to-do object!");
            return;
        }

        todo.setFlag(flagged, callback);
    }

    @Override
    public void markCompleted(boolean completed, final Interactor.Callback<Void> callback) {
        if (null == todo) {
            logger.warn("markCompleted(), no to-do object!");
            return;
        }

        todo.setComplete(completed, callback);
    }

    /**
     * Removes the three list listeners and ends the to-do subscription. Each step checks its own
     * request id, so cleanup can run more than once, and parts never started are skipped. The
     * caches are kept, so a later retrieve reuses cached instances.
     */
    @Override
    public void cleanup() {
        unregisterCommentsListener();
        unregisterActivitiesListener();
        unregisterReferencesListener();

        unsubscribe();
    }

    private void handleCommentsResponse(JsonResponse jsonResponse, final Interactor.Callback<List<BinderComment>> callback) {
        if (null == jsonResponse) {
            logger.warn("handleCommentsResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> commentList = new ArrayList<>();

            JsonResponseData jsonResponseData = jsonResponse.getDatas();
            if (null != jsonResponseData) {
                List<JsonResponseData> dataList = jsonResponseData.datasWithKey("todo_comments");
                if (null != dataList) {
                    for (JsonResponseData data : dataList) {
                        String id = data.stringValueWithKey("id");
                        BinderComment comment = comments.get(id);
                        if (null == comment) {
                            comment = new BinderComment();
                            comment.setId(id);
                            comment.setObjectId(todo.getObjectId());
                            comments.put(id, comment);
                        }
                        commentList.add(comment);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(commentList);
            }
        } else {
            if (callback != null) {
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }

    /**
     * Applies a pushed change batch to the comment cache and reports it to the profile callback.
     * ADD reuses or creates the cached comment. UPDATE reports only ids already cached and drops
     * unknown ones. DELETE removes the cached entry and reports it only if one was there. Other
     * operation values and non-success responses are dropped without notice.
     */
    private void handleCommentsUpdate(JsonResponse jsonResponse) {
        if (null == jsonResponse) {
            logger.warn("handleCommentsUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            // These lists stay null until first needed, which is why the dispatch below tests both
            // null and empty.
            List<BinderComment> addedArray = null;
            List<BinderComment> updatedArray = null;
            List<BinderComment> deletedArray = null;

            JsonResponseData jsonResponseData = jsonResponse.getDatas();
            if (null != jsonResponseData) {
                List<JsonResponseData> dataList = jsonResponseData.datasWithKey("todo_comments");
                if (null != dataList) {
                    // Entries are applied in order, so one batch can both add and delete an id.
                    // The entries ADD x, UPDATE y (not cached) and DELETE x leave x out of the
                    // cache and produce onCommentsCreated([x]) and onCommentsDeleted([x]), with no
                    // update call.
                    for (JsonResponseData data : dataList) {
                        String id = data.stringValueWithKey("id");
                        String operation = data.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderComment comment = comments.get(id);
                            if (null == comment) {
                                comment = new BinderComment();
                                comment.setId(id);
                                comment.setObjectId(todo.getObjectId());
                                comments.put(id, comment);
                            }

                            if (null == addedArray) {
                                addedArray = new ArrayList<>();
                            }
                            addedArray.add(comment);
                        } else if ("UPDATE".equals(operation)) {
                            BinderComment comment = comments.get(id);
                            if (null != comment) {
                                if (null == updatedArray) {
                                    updatedArray = new ArrayList<>();
                                }
                                updatedArray.add(comment);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderComment comment = comments.remove(id);
                            if (null != comment) {
                                if (null == deletedArray) {
                                    deletedArray = new ArrayList<>();
                                }
                                deletedArray.add(comment);
                            }
                        }
                    }
                }
            }

            // Callbacks fire in a fixed order, created then updated then deleted, and only for
            // non-empty batches. This is the field callback from init, not any retrieve callback.
            if (null != callback) {
                if ((null != addedArray) && (!addedArray.isEmpty())) {
                    callback.onCommentsCreated(addedArray);
                }
                if ((null != updatedArray) && (!updatedArray.isEmpty())) {
                    callback.onCommentsUpdated(updatedArray);
                }
                if ((null != deletedArray) && (!deletedArray.isEmpty())) {
                    callback.onCommentsDeleted(deletedArray);
                }
            }
        }
    }

    private void handleActivitiesResponse(JsonResponse jsonResponse, final Interactor.Callback<List<BinderFeed>> callback) {
        if (null == jsonResponse) {
            logger.warn("handleActivitiesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> activityList = new ArrayList<>();

            JsonResponseData jsonResponseData = jsonResponse.getDatas();
            if (null != jsonResponseData) {
                List<JsonResponseData> dataList = jsonResponseData.datasWithKey("todo_activities");
                if (null != dataList) {
                    for (JsonResponseData data : dataList) {
                        String id = data.stringValueWithKey("id");
                        BinderFeed activity = activities.get(id);
                        if (null == activity) {
                            activity = new BinderFeed();
                            activity.setId(id);
                            activity.setObjectId(todo.getObjectId());
                            activities.put(id, activity);
                        }
                        activityList.add(activity);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(activityList);
            }
        } else {
            if (callback != null) {
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }

    /**
     * Same ADD, UPDATE and DELETE rules as handleCommentsUpdate, applied to the activities cache.
     * The three lists are created up front, so only emptiness is checked before the created,
     * updated and deleted callbacks fire in that order.
     */
    private void handleActivitiesUpdate(JsonResponse jsonResponse) {
        if (null == jsonResponse) {
            logger.warn("handleActivitiesUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> addedArray = new ArrayList<>();
            List<BinderFeed> updatedArray = new ArrayList<>();
            List<BinderFeed> deletedArray = new ArrayList<>();

            JsonResponseData jsonResponseData = jsonResponse.getDatas();
            if (null != jsonResponseData) {
                List<JsonResponseData> dataList = jsonResponseData.datasWithKey("todo_activities");
                if (null != dataList) {
                    for (JsonResponseData data : dataList) {
                        String id = data.stringValueWithKey("id");
                        String operation = data.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderFeed activity = activities.get(id);
                            if (null == activity) {
                                activity = new BinderFeed();
                                activity.setId(id);
                                activity.setObjectId(todo.getObjectId());
                                activities.put(id, activity);
                            }
                            addedArray.add(activity);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed activity = activities.get(id);
                            if (null != activity) {
                                updatedArray.add(activity);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderFeed activity = activities.remove(id);
                            if (null != activity) {
                                deletedArray.add(activity);
                            }
                        }
                    }
                }
            }

            if (null != callback) {
                if (!addedArray.isEmpty()) {
                    callback.onActivitiesCreated(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    callback.onActivitiesUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    callback.onActivitiesDeleted(deletedArray);
                }
            }
        }
    }

    private void handleReferencesResponse(JsonResponse jsonResponse, final Interactor.Callback<List<BinderReference>> callback) {
        if (null == jsonResponse) {
            logger.warn("handleReferencesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderReference> attachments = new ArrayList<>();

            JsonResponseData jsonResponseData = jsonResponse.getDatas();
            if (null != jsonResponseData) {
                List<JsonResponseData> dataList = jsonResponseData.datasWithKey("todo_references");
                if (null != dataList) {
                    for (JsonResponseData data : dataList) {
                        String id = data.stringValueWithKey("id");
                        BinderReference ref = references.get(id);
                        if (null == ref) {
                            ref = new BinderReference();
                            ref.setId(id);
                            ref.setObjectId(todo.getObjectId());
                            references.put(id, ref);
                        }
                        List<EntityBase> files = ref.getFiles();
                        if (null != files && !files.isEmpty()) {
                            attachments.add(ref);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(attachments);
            }
        } else {
            if (callback != null) {
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }

    /**
     * Same change rules for the references cache, with batches sent to the attachment callbacks.
     * No file filter applies here, so a pushed ADD of a reference without files is still reported.
     */
    private void handleReferencesUpdate(JsonResponse jsonResponse) {
        if (null == jsonResponse) {
            logger.warn("handleReferencesUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderReference> addedArray = new ArrayList<>();
            List<BinderReference> updatedArray = new ArrayList<>();
            List<BinderReference> deletedArray = new ArrayList<>();

            JsonResponseData jsonResponseData = jsonResponse.getDatas();
            if (null != jsonResponseData) {
                List<JsonResponseData> dataList = jsonResponseData.datasWithKey("todo_references");
                if (null != dataList) {
                    for (JsonResponseData data : dataList) {
                        String id = data.stringValueWithKey("id");
                        String operation = data.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderReference ref = references.get(id);
                            if (null == ref) {
                                ref = new BinderReference();
                                ref.setId(id);
                                ref.setObjectId(todo.getObjectId());
                                references.put(id, ref);
                            }
                            addedArray.add(ref);
                        } else if ("UPDATE".equals(operation)) {
                            BinderReference ref = references.get(id);
                            if (null != ref) {
                                updatedArray.add(ref);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderReference ref = references.remove(id);
                            if (null != ref) {
                                deletedArray.add(ref);
                            }
                        }
                    }
                }
            }

            if (null != callback) {
                if (!addedArray.isEmpty()) {
                    callback.onAttachmentsCreated(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    callback.onAttachmentsUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    callback.onAttachmentsDeleted(deletedArray);
                }
            }
        }
    }

    /**
     * Starts the to-do subscription. The listener is registered only when no subscribe id exists
     * yet, so a repeated call reuses the same id and listener and just sends the request again.
     * Its onExecute is empty, so only onResponse deliveries reach handleTodoUpdate.
     */
    private void subscribe() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_TODO");
        if (StringUtils.isEmpty(subscribeRequestId)) {
            subscribeRequestId = UUID.randomUUID().toString();
            binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse jsonResponse, String requestId) {

                }

                @Override
                public void onResponse(JsonResponse jsonResponse, String requestId) {
                    handleTodoUpdate(jsonResponse);
                }
            });
        }

        req.setRequestId(subscribeRequestId);
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.setSubscribe(true);

        logger.info("subscribe(), req={}", req);

        binderSdk.sendLongRequest(req);
    }


    /**
     * Ends the to-do subscription if one was started. The unsubscribe request gets its own fresh
     * id and a null response listener, so its outcome is not observed here. The listener is then
     * removed and the id cleared, so a later subscribe registers a new one.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_TODO");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(todo.getId());
            req.setObjectId(todo.getObjectId());

            logger.info("unsubscribe(), req={}", req);

            binderSdk.sendRequest(req, null);

            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    private void handleTodoUpdate(JsonResponse jsonResponse) {
        if (null == jsonResponse) {
            logger.warn("handleTodoUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData jsonResponseData = jsonResponse.getDatas();
            if (null != jsonResponseData) {
                List<JsonResponseData> dataList = jsonResponseData.datasWithKey("event");
                if (null != dataList) {
                    for (JsonResponseData data : dataList) {
                        String event = data.stringValueWithKey("name");
                        if ("TODO_UPDATED".equals(event)) {
                            if (null != callback) {
                                callback.onTodoUpdated();
                            }
                        } else if ("TODO_DELETED".equals(event)) {
                            if (null != callback) {
                                callback.onTodoDeleted();
                            }
                        } else if ("TODO_REMINDER_UPDATED".equals(event)) {
                            if (null != callback) {
                                callback.onTodoReminderUpdated();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the comment-list listener and clears its id, so a second call does nothing. Used
     * both before a new comment retrieve and in cleanup.
     */
    private void unregisterCommentsListener() {
        if (!StringUtils.isEmpty(commentsRequestId)) {
            binderSdk.unregisterSubscribeListener(commentsRequestId);
            commentsRequestId = null;
        }
    }

    /**
     * Same as unregisterCommentsListener, for the activities listener and its id.
     */
    private void unregisterActivitiesListener() {
        if (!StringUtils.isEmpty(activitiesRequestId)) {
            binderSdk.unregisterSubscribeListener(activitiesRequestId);
            activitiesRequestId = null;
        }
    }

    /**
     * Same as unregisterCommentsListener, for the references listener and its id.
     */
    private void unregisterReferencesListener() {
        if (!StringUtils.isEmpty(referencesRequestId)) {
            binderSdk.unregisterSubscribeListener(referencesRequestId);
            referencesRequestId = null;
        }
    }
}
