/*
 * Keeps a live, ordered list of chat comments for the live session's binder and sends create and
 * delete comment requests through the binder SDK. The first listener registration subscribes: it
 * registers a subscribe listener under a random id made in the constructor, then sends a long
 * RETRIEVE_LIST request for the "comments" property under the same id. Both the first reply and
 * later pushes go through handleComments, which keeps a map by id and a list in arrival order in
 * step, and reports new messages to the listener. cleanup unregisters that id, drops its
 * references and empties both collections, after which sends fail with ERR_INTERNAL_SDK_NOT_INIT.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.error.InternalErrors;
import com.belrazo.meetsdk.error.SessionErrorImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatProviderImpl implements ChatProvider {
    private final static String logTag = ChatProviderImpl.class.getSimpleName();
    private MxBinderSdk binderSdk;
    private LiveSessionInteractor liveSessionInteractor;
    private OnChatEventListener chatEventListener;
    /**
     * Lookup by comment id; every add or remove in handleComments touches this map and the list
     * together.
     */
    private Map<String,ChatMessage> messagesById = new HashMap<String, ChatMessage>();
    /**
     * Messages in the order they were first created or last re-added; getMessages hands out copies
     * of it.
     */
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    /**
     * One id per instance, used as the long request's id and as the key for registering and
     * unregistering the subscribe listener.
     */
    private String subscriptionId;
    /**
     * Set once and never reset, not even by cleanup.
     */
    private boolean subscribed;

    public ChatProviderImpl(MxBinderSdk binderSdk, LiveSessionInteractor liveSessionInteractor) {
        Log.w(logTag, "ChatProviderImpl ");
        this.binderSdk = binderSdk;
        this.liveSessionInteractor = liveSessionInteractor;
        // Made here because subscribeComments, reached from setOnChatEventListener, needs it as
        // both request id and listener key.
        subscriptionId = UUID.randomUUID().toString();
    }

    @Override
    public void setOnChatEventListener(OnChatEventListener listener) {
        Log.w(logTag, "setOnChatEventListener listener="+listener);
        chatEventListener = listener;
        // Only the first call before cleanup sends the subscribe request; later calls just
        // replace the listener.
        if (!subscribed && binderSdk != null) {
            subscribed = true;
            subscribeComments();
        }
    }

    public void cleanup() {
        Log.w(logTag, "cleanup, mEventLisener="+chatEventListener+" mLiveSessionInteractor="+liveSessionInteractor+" mBinderSdk="+binderSdk);
        // With binderSdk set to null below, sendChat and deleteChat fail at once and
        // setOnChatEventListener cannot subscribe again.
        chatEventListener = null;
        liveSessionInteractor = null;
        if (binderSdk != null) {
            // Unregistered before the reference is dropped, so replies under this id no longer
            // reach handleComments.
            binderSdk.unregisterSubscribeListener(subscriptionId);
            binderSdk = null;
        }
        messagesById.clear();
        messages.clear();
    }

    @Override
    public void sendChat(String msg, final ApiCallback<Boolean> callback) {
        // Without a callback the failure is only logged.
        if (binderSdk == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(InternalErrors.ERR_INTERNAL_SDK_NOT_INIT, "Internal SDK isn't initialized"));
            }
            else {
                Log.e(logTag, "sendChat InternalSDK isn't initialized!");
            }
            return;
        }

        // Each send gets a fresh request id and targets the session's binder by object id; this
        // method never touches the local message list.
        JsonRequest request = new JsonRequest("CREATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.addDataItem("text", msg);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success reports true; a failure passes on the server's error code and
                // description unchanged.
                if (response.isRequestSuccess()) {
                    if (callback !=null) {
                        callback.onCompleted(true);
                    }
                }
                else {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    }
                    else {
                        Log.e(logTag, "sendChat failed to send response="+response);
                    }
                }
            }
        });
    }

    /**
     * The callback must be non-null, as it is called without a check, and message must be an
     * MxChatMessage for the cast that reads its id.
     */
    public void deleteChat(ChatMessage message, final ApiCallback<Boolean> callback) {
        if (binderSdk == null) {
            callback.onFailed(SessionErrorImp.getError(InternalErrors.ERR_INTERNAL_SDK_NOT_INIT, "Internal SDK isn't initialized"));
            return;
        }
        JsonRequest request = new JsonRequest("DELETE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.addDataItem("comment_id", ((MxChatMessage)message).getId());

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                }
                else {
                    callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                }
            }
        });
    }

    @Override
    public List<ChatMessage> getMessages() {
        // A new list each call, so callers cannot change the internal list, and later updates do
        // not show in a list already returned.
        return new ArrayList(messages);
    }

    private void subscribeComments() {
        JsonRequest longRequest = new JsonRequest("RETRIEVE_LIST");
        longRequest.setRequestId(subscriptionId);
        longRequest.setObjectId(liveSessionInteractor.getBinderId());
        longRequest.setSubscribe(true);
        longRequest.addDataItem("property", "comments");

        // The listener is registered before sendLongRequest runs, so it is in place when the first
        // reply arrives.
        binderSdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String method) {
                // Pushed changes and the first reply take the same path; a failed one is only
                // logged and leaves both collections unchanged.
                if (resp.isRequestSuccess()) {
                    handleComments(resp.getDatas());
                }
                else {
                    Log.w(logTag, "onExecute error!");
                }
            }

            @Override
            public void onResponse(JsonResponse response, String method) {
                if(response.isRequestSuccess()) {
                    handleComments(response.getDatas());
                }
                else {
                    Log.w(logTag, "onResponse invalid response!");
                }
            }
        });
        binderSdk.sendLongRequest(longRequest);
    }


    /**
     * Entries with an unknown id, or with operation ADD, become new messages; a known id with
     * DELETE is removed from both collections, UPDATE only collects it. A repeated ADD for a known
     * id creates a new object that replaces the old one in both collections.
     */
    private void handleComments(JsonResponseData respData) {
        List<JsonResponseData> lstJsonChats = respData.datasWithKey("comments");
        List<ChatMessage> addedMessages = new ArrayList<ChatMessage>();
        List<ChatMessage> updatedMessages = new ArrayList<ChatMessage>();
        List<ChatMessage> deletedMessages = new ArrayList<ChatMessage>();

        // Read once per batch; every message created in this batch gets this binder id.
        String binderObjectId = liveSessionInteractor.getBinderId();
        for(JsonResponseData data:lstJsonChats) {
            ChatMessage msg = null;
            String id = data.stringValueWithKey("id");
            String operation = data.stringValueWithKey("operation");
            msg = messagesById.get(id);
            // Example from empty state, batch [a ADD, a UPDATE, b DELETE]: a is unknown, so it is
            // created; the second a is known with UPDATE, so it is collected; b is unknown, so it
            // falls to the else branch and is created despite DELETE.
            if (msg != null && !"ADD".equals(operation)) {
                if ("DELETE".equals(operation)) {
                    ChatMessage deletedMsg = messagesById.remove(id);
                    if (deletedMsg != null) {
                        messages.remove(deletedMsg);
                        deletedMessages.add(deletedMsg);
                    }
                }
                else if ("UPDATE".equals(operation)) {
                    msg = messagesById.get(id);
                    if (msg != null) {
                        updatedMessages.add(msg);
                    }
                }
                else {
                    Log.e(logTag, "onChatsOperated Invalid Chat!!!");
                }
            }
            else {
                if (msg != null) {
                    // The old object leaves the list before its replacement is added, so an id
                    // appears only once, now at the end.
                    messages.remove(msg);
                }
                // Built from the SDK, binder id and comment id only; no other field of the entry
                // is read here.
                msg = new MxChatMessage(binderSdk, binderObjectId, id);
                addedMessages.add(msg);
                messagesById.put(id, msg);
                messages.add(msg);
            }
        }
        // Both collections are already updated at this point; the listener is told only when the
        // batch created at least one message.
        if (chatEventListener == null) {
            Log.e(logTag, "onChatsOperated NO Event Listener!");
        }
        else {
            if (addedMessages.size() > 0) {
                chatEventListener.onMessagesCreated(this, addedMessages);
            }
        }
    }
}
