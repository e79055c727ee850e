/*
 * Wraps one comment as a set of properties read through EntityBase, with an offline flag that
 * decides where several values come from. When online, the timestamp, media flag, media path and
 * duration getters read the property and also store it in a field. When offline, those getters
 * return the field, and only then may the matching setters write it; otherwise the setters throw.
 * The commenter is built lazily from the "actor" id, and the media file is fetched by an
 * asynchronous property request guarded by a request id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderComment extends EntityBase {
    private BinderMember commenter;
    private long updatedTime;
    private long createdTime;
    private boolean hasMedia;
    private String mediaPath;
    private long mediaDuration;
    /**
     * Holds the id of the media download in progress; while it is non-empty, downloadMediaPath
     * starts nothing new.
     */
    private String downloadRequestId;
    private boolean offline;

    public BinderComment() {
        this(false);
    }

    public BinderComment(boolean offline) {
        this.offline = offline;
    }

    public boolean isOffline() {
        return this.offline;
    }

    public void setIsOffline(boolean isOffline) {
        if (offline != isOffline) {
            this.offline = isOffline;
        }
    }

    public String getText() {
        return super.getProperty("text");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean hasRichText() {
        return super.getPropertyBoolValue("has_rich_text");
    }

    public String getRichText() {
        return super.getProperty("rich_text");
    }

    public String getRichTextFormat() {
        return super.getProperty("rich_text_format");
    }

    /**
     * Reuses the cached member while its id still matches "actor". An empty actor yields a new
     * blank member on every call, so the result is never null.
     */
    public BinderMember getCommenter() {
        String actor = super.getProperty("actor");

        if (StringUtils.isNotEmpty(actor)) {
            if (commenter == null || !StringUtils.equals(commenter.getId(), actor)) {
                commenter = new BinderMember();
                commenter.setId(actor);
                commenter.setObjectId(mObjectId);
            }
        } else {
            commenter = new BinderMember();
        }

        return commenter;
    }

    /**
     * Online reads also refresh the field, so after switching to offline the getter keeps
     * returning the last value read until setUpdatedTime replaces it; the other offline-capable
     * getters behave the same way.
     */
    public long getUpdatedTime() {
        if (!offline) {
            updatedTime = super.getPropertyLongValue("updated_time");
        }
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.updatedTime = updatedTime;
    }

    public long getCreatedTime() {
        if (!offline) {
            createdTime = super.getPropertyLongValue("created_time");
        }
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.createdTime = createdTime;
    }

    public boolean hasMedia() {
        if (!offline) {
            hasMedia = super.getPropertyBoolValue("has_media");
        }
        return hasMedia;
    }

    public void setHasMedia(boolean hasMedia) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.hasMedia = hasMedia;
    }

    public String getMediaUrl() {
        return super.getProperty("media_url");
    }

    /**
     * setResourcePath writes this same field, so offline this returns the path set there.
     */
    public String getMediaPath() {
        if (!offline) {
            mediaPath = super.getProperty("media_path");
        }
        return mediaPath;
    }

    /**
     * A call made while downloadRequestId is set does nothing, and its listener is never
     * registered. The adapter first passes each response on to the caller's listener, then clears
     * the id once the response says the request is done, which lets the next call start a new
     * download.
     */
    public void downloadMediaPath(OnDownloadListener listener) {
        if (StringUtils.isEmpty(downloadRequestId)) {
            downloadRequestId = UUID.randomUUID().toString();
            DownloadAdapter internalListener = new DownloadAdapter
                    ("media_path", listener) {
                @Override
                public void onResponse(JsonResponse response, String reqId) {
                    super.onResponse(response, reqId);

                    if (response.isRequestDone()) {
                        BinderComment.this.downloadRequestId = null;
                    }
                }
            };

            // The fresh id ties this asynchronous property request to the one download it guards.
            super.getPropertyValueAsync("media_path", downloadRequestId, internalListener);
        }
    }

    public void setResourcePath(String resourcePath) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.mediaPath = resourcePath;
    }

    public long getMediaDuration() {
        if (!offline) {
            mediaDuration = super.getPropertyLongValue("media_duration");
        }
        return mediaDuration;
    }

    public void setMediaDuration(long duration) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.mediaDuration = duration;
    }

    public long getMediaSize() {
        return super.getPropertyLongValue("media_size");
    }

    public boolean isServerComment() {
        return super.getPropertyBoolValue("is_server_comment");
    }
}
