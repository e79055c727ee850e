package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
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

public class BinderTodoListInteractorImpl implements BinderTodoListInteractor {
    private static final Logger logger = LoggerFactory.getLogger(BinderTodoListInteractorImpl.class);

    private BinderObject binder;
    private String subscribeId;

    /**
     * Keyed by to-do id. Entries are added by list replies and ADD events and removed only by
     * DELETE events, so a caller holding a BinderTodo gets that same object back in later lists
     * and change batches.
     */
    private Map<String, BinderTodo> todoCache = new HashMap<>();

    private MxBinderSdk binderSdk;
    /**
     * Receives pushed created/updated/deleted batches. It is separate from the per-call callbacks
     * passed to subscribe and the retrieve methods, and once cleanup sets it to null, pushes are
     * still applied to the cache but reported to no one.
     */
    private OnBinderTodoCallback callback;

    public BinderTodoListInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderObject binder, OnBinderTodoCallback callback) {
        this.binder = binder;
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        // Removes the SDK listener while subscribeId still holds its key; clearing the callback
        // alone would leave the listener routing pushes into this object.
        unregisterSubscribe();

        callback = null;
    }

    @Override
    public void subscribe(Interactor.Callback<List<BinderTodo>> callback) {
        // Only one subscription is kept. Any earlier listener is unregistered first, so calling
        // subscribe twice does not leave two listeners feeding the same cache.
        unregisterSubscribe();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        // The same random id is used as the listener key and, below, as the request id. This ties
        // the replies for this request to the listener registered under it.
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String subscribeId) {
                // The full list answer goes to the callback given to subscribe. Incremental
                // changes arriving later through onResponse go to the callback given to init
                // instead.
                handleTodoListResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                handleTodoChanges(resp);
            }
        });

        req.setRequestId(subscribeId);
        req.setObjectId(binder.getObjectId());
        // The subscribe flag, together with sendLongRequest, keeps this request open for pushes.
        // retrieveAllTodoList sends the same RETRIEVE_LIST body without the flag as a one-shot
        // request.
        req.setSubscribe(true);

        req.addDataItem("property", "todos");

        logger.info("subscribe(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveAllTodoList(Interactor.Callback<List<BinderTodo>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        req.addDataItem("property", "todos");

        logger.info("retrieveAllTodoList(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleTodoListResponse(resp, callback);
            }
        });
    }

    @Override
    public void retrieveOpenedTodoList(Interactor.Callback<List<BinderTodo>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        req.addDataItem("property", "todos");

        // This is the same request as retrieveAllTodoList with the is_open filter added.
        // retrieveCompletedTodoList differs only in using is_complete.
        req.addFilter("is_open");

        logger.info("retrieveOpenedTodoList(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleTodoListResponse(resp, callback);
            }
        });
    }

    @Override
    public void retrieveCompletedTodoList(Interactor.Callback<List<BinderTodo>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        req.addDataItem("property", "todos");

        req.addFilter("is_complete");

        logger.info("retrieveCompletedTodoList(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleTodoListResponse(resp, callback);
            }
        });
    }

    @Override
    public void createTodo(String title, String description, Interactor.Callback<BinderTodo> callback) {
        // A null or empty title fails at once with an exception rather than a callback error. A
        // null or empty description just leaves the note item out.
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        req.addDataItem("name", title);
        if (!StringUtils.isEmpty(description)) {
            req.addDataItem("note", description);
        }

        logger.info("createTodo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                JsonResponse.ResponseCodeType code = resp.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderTodo todo = null;
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        String todoId = data.stringValueWithKey("todo_id");
                        todo = new BinderTodo();
                        todo.setId(todoId);
                        todo.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(todo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void moveTodo(BinderTodo todo, BinderTodo nextTodo, Interactor.Callback<Void> callback) {
        if (todo == null) {
            logger.warn("moveTodo(), <todo> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_TODO");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        req.addDataItem("src_todo", todo.getId());
        // The moved item's id goes as src_todo and the optional anchor as before_todo. When
        // nextTodo is null, only src_todo is sent.
        if (nextTodo != null) {
            req.addDataItem("before_todo", nextTodo.getId());
        }

        logger.info("moveTodo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                JsonResponse.ResponseCodeType code = resp.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void moveTodo(BinderTodo todo, UserBinder userBinder, Interactor.Callback<Void> callback) {
        // not implemented
    }

    private void handleTodoListResponse(JsonResponse resp, Interactor.Callback<List<BinderTodo>> callback) {
        JsonResponse.ResponseCodeType code = resp.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderTodo> todoList = new ArrayList<>();

            String[] array = resp.stringArrayValueWithKey("data");
            if (array != null) {
                for (String todoId : array) {
                    BinderTodo todo = todoCache.get(todoId);
                    if (todo == null) {
                        todo = new BinderTodo();
                        todo.setId(todoId);
                        todo.setObjectId(this.binder.getObjectId());

                        todoCache.put(todoId, todo);
                    }

                    todoList.add(todo);
                }
            }

            if (callback != null) {
                callback.onCompleted(todoList);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Applies a pushed batch of operations to the cache and reports them grouped by kind. For
     * entries a:ADD, b:UPDATE, a:DELETE with only b cached beforehand: a is created and cached, b
     * is collected as updated, then a is removed and reported as deleted, so a appears in both the
     * created and deleted batches. UPDATE and DELETE for uncached ids are ignored, as are unknown
     * operations. A non-success code is dropped without any callback.
     */
    private void handleTodoChanges(JsonResponse resp) {
        JsonResponse.ResponseCodeType code = resp.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderTodo> todoInserted = null;
            List<BinderTodo> todoUpdated = null;
            List<BinderTodo> todoDeleted = null;

            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> array = data.datasWithKey("todos");
                if (array != null) {
                    for (JsonResponseData e : array) {
                        String todoId = e.stringValueWithKey("id");
                        String op = e.stringValueWithKey("operation");
                        if ("ADD".equals(op)) {
                            BinderTodo todo = todoCache.get(todoId);
                            if (todo == null) {
                                todo = new BinderTodo();
                                todo.setId(todoId);
                                todo.setObjectId(this.binder.getObjectId());

                                todoCache.put(todoId, todo);
                            }

                            if (todoInserted == null) {
                                todoInserted = new ArrayList<>();
                            }
                            todoInserted.add(todo);

                        } else if ("UPDATE".equals(op)) {
                            BinderTodo todo = todoCache.get(todoId);
                            if (todo != null) {
                                if (todoUpdated == null) {
                                    todoUpdated = new ArrayList<>();
                                }
                                todoUpdated.add(todo);
                            }

                        } else if ("DELETE".equals(op)) {
                            BinderTodo todo = todoCache.remove(todoId);
                            if (todo != null) {
                                if (todoDeleted == null) {
                                    todoDeleted = new ArrayList<>();
                                }
                                todoDeleted.add(todo);
                            }
                        }
                    }
                }
            }

            // Batches are reported in a fixed order, created then updated then deleted, and each
            // only when it is non-empty. A push with no recognised changes therefore calls
            // nothing.
            if (callback != null) {
                if (todoInserted != null && !todoInserted.isEmpty()) {
                    callback.onTodoListCreated(todoInserted);
                }
                if (todoUpdated != null && !todoUpdated.isEmpty()) {
                    callback.onTodoListUpdated(todoUpdated);
                }
                if (todoDeleted != null && !todoDeleted.isEmpty()) {
                    callback.onTodoListDeleted(todoDeleted);
                }
            }
        }
    }

    private void unregisterSubscribe() {
        // An empty id means no subscription is active, so cleanup and repeated subscribe calls can
        // invoke this without checking.
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
