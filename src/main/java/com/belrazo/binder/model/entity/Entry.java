/*
 * Represents a binder entry whose name, type, sizes and times come from SDK properties. Its
 * thumbnail path can be fetched asynchronously, and its child entries are listed with a
 * RETRIEVE_LIST request. The thumbnail fetch and the child list each keep state on the instance
 * between calls.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Binder entry entity object
 * </p>
 */
public class Entry extends EntityBase {

    public String getName() {
        return super.getProperty("name");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public boolean hasThumbnail() {
        return true;
    }

    public String getThumbnailPath() {
        return super.getProperty("thumbnail_path");
    }

    public long getModifiedTime() {
        return super.getPropertyLongValue("modified");
    }

    public long getLength() {
        return super.getPropertyLongValue("length");
    }

    public long getSubItemCount() {
        return super.getPropertyLongValue("length");
    }

    private String thumbnailRequestId = null;

    /**
     * A pending request id lets only one thumbnail fetch run at a time. Calls made while it is set
     * do nothing, and the id is cleared once the response reports the request done.
     */
    public void downloadThumbnailPath(OnDownloadListener listener) {

        if (StringUtils.isEmpty(thumbnailRequestId)) {
            thumbnailRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("thumbnail_path", thumbnailRequestId,
                    new DownloadAdapter("thumbnail_path", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            super.onResponse(response, requestId);
                            if (response.isRequestDone()) {
                                thumbnailRequestId = null;
                            }
                        }
                    });
        }
    }

    /**
     * One list is shared by all calls to getEntries, so references returned earlier see each later
     * refill.
     */
    private List<Entry> entries = new ArrayList<>();

    /**
     * Clears the list first, then lets the listener append one Entry per returned id. What the
     * caller sees on return depends on when the SDK invokes the listener, and a non-SUCCESS code
     * or missing data leaves the list empty.
     */
    public List<Entry> getEntries() {
        entries.clear();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "entries");

        super.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();

                    if (datas != null) {
                        List<JsonResponseData> items = datas.datasWithKey("entries");
                        if (items != null) {
                            for (JsonResponseData item : items) {
                                String id = item.stringValueWithKey("id");

                                // A child entry holds only its id and this entry's object id; its
                                // properties come later from its own getters.
                                Entry entry = new Entry();
                                entry.setId(id);
                                entry.setObjectId(Entry.this.mObjectId);

                                entries.add(entry);
                            }
                        }
                    }
                }
            }
        });

        return entries;
    }
}
