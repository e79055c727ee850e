package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Entity object class for a binder todo.
 * </p>
 */
public class BinderTodo extends EntityBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(BinderTodo.class);

    public String getName() {
        return super.getProperty("name");
    }

    public boolean hasReferences() {
        return super.getPropertyBoolValue("has_references");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getDueDate() {
        return super.getPropertyLongValue("due_date");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isCompleted() {
        return super.getPropertyBoolValue("is_completed");
    }

    public boolean isMarked() {
        return super.getPropertyBoolValue("is_marked");
    }

    public String getNote() {
        return super.getProperty("note");
    }

    public int getActivityCount() {
        return (int) super.getPropertyLongValue("activity_count");
    }

    private BinderMember creatorMember;

    /**
     * One BinderMember is created lazily and then reused, and its id is overwritten from the
     * creator property on every call. An instance returned earlier therefore also takes the
     * current creator id.
     */
    public BinderMember getCreator() {

        if (creatorMember == null) {
            creatorMember = new BinderMember();
            creatorMember.setObjectId(mObjectId);
        }

        String id = super.getProperty("creator");
        creatorMember.setId(id);

        return creatorMember;
    }

    /**
     * Unlike getCreator, this builds a new member on each call and returns null when the assignee
     * property is empty or null.
     */
    public BinderMember getAssignee() {

        BinderMember assigneeMember = null;
        String id = super.getProperty("assignee");

        if (!StringUtils.isEmpty(id)) {
            assigneeMember = new BinderMember();
            assigneeMember.setId(id);
            assigneeMember.setObjectId(mObjectId);
        }

        return assigneeMember;
    }

    public String getBinderId() {
        return super.getProperty("binder_id");
    }

    public int getCommentCount() {
        return (int) super.getPropertyLongValue("comment_count");
    }

    public boolean isServerTodo() {
        return super.getPropertyBoolValue("is_server_todo");
    }

    public long getReminderTime() {
        return super.getPropertyLongValue("my_reminder_time");
    }

    /**
     * Sends is_favorite with the new flag value. A null callback is allowed and simply leaves the
     * outcome unreported.
     */
    public void setFlag(boolean isFlag, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("is_favorite", isFlag);

        super.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Uses the same request and callback handling as setFlag, but sends the is_complete data item.
     */
    public void setComplete(boolean isCompleted, final Interactor.Callback callback) {
        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("is_complete", isCompleted);

        super.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * The list is returned as soon as sendRequest returns and is filled only inside the listener.
     * Whether it holds the references on return therefore depends on when the SDK invokes the
     * listener. On a non-SUCCESS code or missing data it stays empty.
     */
    public List<BinderReference> getReferences() {
        final List<BinderReference> result = new ArrayList<>();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "todo_references");

        super.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();

                    if (datas != null) {
                        List<JsonResponseData> items = datas.datasWithKey("todo_references");

                        if (items != null) {
                            for (JsonResponseData item : items) {
                                String referenceId = item.stringValueWithKey("id");

                                BinderReference reference = new BinderReference();
                                reference.setId(referenceId);
                                reference.setObjectId(BinderTodo.this.mObjectId);

                                result.add(reference);
                            }
                        }
                    }
                }
            }
        });

        return result;
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }


    /**
     * Parses the order_number string as a float, so "2.5" gives 2.5. An empty, null or unparseable
     * value gives 0, and only the unparseable case is logged.
     */
    public float getOrderNumber() {
        float result = 0;
        String orderNumber = super.getProperty("order_number");
        if (!TextUtils.isEmpty(orderNumber)) {
            try {
                result = Float.valueOf(orderNumber);
            } catch (NumberFormatException e) {
                LOGGER.error("getOrderNumber(), orderNumber={}", orderNumber);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Base equality (same class, item id and object id) short-circuits; otherwise the
        // sequences are compared.
        if (super.equals(o))
            return true;
        if (!(o instanceof BinderTodo)) {
            return false;
        }

        BinderTodo other = (BinderTodo) o;
        long sequence = getSequence();
        return sequence != 0 && sequence == other.getSequence()
                && (mObjectId == null ? other.mObjectId == null : mObjectId.equals(other.mObjectId));
    }

    @Override
    public int hashCode() {
        return mObjectId == null ? 0 : mObjectId.hashCode();
    }
}
