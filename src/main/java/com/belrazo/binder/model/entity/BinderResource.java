/*
 * Exposes a binder resource's stored properties through EntityBase's getters, which read by the
 * object id and item id this entity carries. Two fields keep state between calls: a pending
 * request id that lets only one asynchronous content-path download run at a time, and a BinderFile
 * that is rebuilt only when the resource's file id changes.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Entity class to present the binder resource
 * </p>
 */
public class BinderResource extends EntityBase {

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public String getUrl() {
        return super.getProperty("url");
    }

    public String getPath() {
        return super.getProperty("content_path");
    }

    private String downloadRequestId = null;

    /**
     * Starts a download only when no request id is pending. A call made while one is outstanding
     * does nothing, and its listener is not registered.
     */
    public void download(OnDownloadListener listener) {
        if (StringUtils.isEmpty(downloadRequestId)) {
            downloadRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("content_path", downloadRequestId,
                    new DownloadAdapter("content_path", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            super.onResponse(response, requestId);
                            // Clearing the id once the response reports the request done lets the
                            // next call start a fresh download.
                            if (response.isRequestDone()) {
                                downloadRequestId = null;
                            }
                        }
                    });
        }
    }

    public long getContentLength() {
        return super.getPropertyLongValue("content_length");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isSyncToServer() {
        return super.getPropertyBoolValue("is_sync_to_server");
    }

    private BinderFile file;

    /**
     * Returns the same BinderFile while the resource_file id stays the same. For example, ids "a"
     * then "a" yield one object, and a later "b" builds a new one. An empty or null id drops the
     * cached file and returns null.
     */
    public BinderFile getFile() {

        String id = super.getProperty("resource_file");
        if (!StringUtils.isEmpty(id)) {
            if (file == null || !StringUtils.equals(file.getId(), id)) {
                file = new BinderFile();
                file.setId(id);
                file.setObjectId(mObjectId);
            }
        } else {
            file = null;
        }

        return file;
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

}
