/*
 * Adapts a chat comment stored in the SDK to the ChatMessage interface. It reads the comment's
 * text as a property and resolves its sender with a GET_COMMENT_ROSTER request.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.Participant;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MxChatMessage extends EntityBase implements ChatMessage {

    public MxChatMessage(MxBinderSdk sdk, String objectId, String id) {
        super(sdk, objectId, id);
    }

    /**
     * Volatile so that a value the response listener writes is visible to whichever thread next
     * reads it.
     */
    private volatile Participant sender;

    @Override
    public Participant getSender() {

        JsonRequest request = new JsonRequest("GET_COMMENT_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.addDataItem("comment_id", mId);

        super.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    String rosterId = response.getDatas().stringValueWithKey("roster_id");

                    // Keeps the existing roster when its id already matches and replaces it
                    // otherwise. The cast holds because only SessionRoster objects are stored in
                    // this field.
                    if (sender == null || !StringUtils.equals(((SessionRoster) sender).getId(), rosterId)) {
                        sender = new SessionRoster(mBinderSdk, mObjectId, rosterId);
                    }
                } else {
                    sender = null;
                }
            }
        });

        // Returns whatever sender holds at this moment, which may still be the value set by an
        // earlier call's response.
        return sender;
    }

    @Override
    public String getMessage() {
        return super.mBinderSdk == null ? "" : super.getProperty("text");
    }
}
