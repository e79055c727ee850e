/*
 * Represents one activity feed entry of a binder, exposing its values as properties read through
 * EntityBase and wrapping referenced ids as lightweight entities. Each wrapper getter reads an id,
 * reuses the cached wrapper while the id is unchanged, rebuilds it with the feed's object id when
 * the id changes, and clears it when the id is empty. The offline flag switches type, timestamps,
 * board comment and actor to locally stored fields that only the offline setters may write. Lists
 * of pages, affected users and email attachments come from a RETRIEVE_LIST request whose response
 * listener fills the list handed back to the caller.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;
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

public class BinderFeed extends EntityBase {
    private static final Logger logger = LoggerFactory.getLogger(BinderFeed.class);

    /**
     * These cached wrappers are replaced only when the property id they mirror changes, so callers
     * get the same instance across calls for an unchanged id.
     */
    private BinderComment boardComment;
    private BinderPage firstPage;
    private BinderComment pageComment;
    private BinderResource resource;
    private BinderResource originalResource;
    private BinderMember actor;
    private BinderComment todoComment;
    private BinderTodo todo;
    private BinderFolder folder;
    private BinderFile file;
    /**
     * Filled by getEmailAttachments and searched by findEmailAttachment to avoid adding an id
     * twice.
     */
    private List<BinderResource> emailAttachments;
    private BinderObject binderObject;
    private UserBinder meet;

    /**
     * The file upload progress.
     */
    private float fileUploadProgress;

    /**
     * The file convert status; 10 means the file is still uploading.
     */
    private int convertStatus = 0;

    /**
     * Offline store for type and both timestamps; online reads overwrite these fields too.
     */
    private int type;
    private long createdTime;
    private long updatedTime;

    private boolean offline;

    public BinderFeed(boolean offline) {
        this.offline = offline;
    }

    public BinderFeed() {
        this(false);
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Flipping the flag copies nothing: going offline keeps whatever the online getters last
     * stored, and going online makes the next getter read the property again.
     */
    public void setIsOffline(boolean isOffline) {
        if (offline != isOffline) {
            this.offline = isOffline;
        }
    }

    public long getTimestamp() {
        return super.getPropertyLongValue("timestamp");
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

    /**
     * isPageComment and the actor warning logs go through this getter, so in offline mode they see
     * the value given to setType, or 0 if none was set.
     */
    public int getType() {
        if (!offline) {
            type = super.getPropertyIntValue("type");
        }
        return type;
    }

    public void setType(int type) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.type = type;
    }

    public String getBinderName() {
        return super.getProperty("board_name");
    }

    public boolean isServerFeed() {
        return super.getPropertyBoolValue("is_server_feed");
    }

    public boolean isTodoFeed() {
        return super.getPropertyBoolValue("is_todo_feed");
    }

    public boolean isPageComment() {
        return (getType() == Constants.BinderFeedType.FEED_PAGES_COMMENT);
    }

    /**
     * Online, follows the "board_comment" id and returns null when it is empty. Offline, the
     * property is not read, and whatever was passed to setBinderComment is returned unchanged.
     */
    public BinderComment getBinderComment() {
        if (!offline) {
            String boardCommentId = super.getProperty("board_comment");

            if (!StringUtils.isEmpty(boardCommentId)) {
                // comment hasn't been retrieved or changed.
                if (boardComment == null || !StringUtils.equals(boardComment.getId(), boardCommentId)) {
                    boardComment = new BinderComment();
                    boardComment.setId(boardCommentId);
                    boardComment.setObjectId(mObjectId);
                }
            } else {
                boardComment = null;
            }
        }

        return boardComment;
    }

    public void setBinderComment(BinderComment boardComment) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.boardComment = boardComment;
    }

    public int getFileCount() {
        return 0;
    }

    public int getPageCount() {
        return super.getPropertyIntValue("pages_count");
    }

    /**
     * Example: if "first_page" changes from p1 to p2, the p1 wrapper is dropped and a new
     * BinderPage with id p2 and this feed's object id is built; reading p2 again returns that same
     * instance, and an empty id returns null.
     */
    public BinderPage getFirstPage() {
        String id = super.getProperty("first_page");

        if (!StringUtils.isEmpty(id)) {
            if (firstPage == null || !StringUtils.equals(firstPage.getId(), id)) {
                firstPage = new BinderPage();
                firstPage.setId(id);
                firstPage.setObjectId(mObjectId);
            }
        } else {
            firstPage = null;
        }

        return firstPage;
    }

    public BinderComment getPageComment() {
        String id = super.getProperty("page_comment");

        if (!StringUtils.isEmpty(id)) {
            if (pageComment == null || !StringUtils.equals(pageComment.getId(), id)) {
                pageComment = new BinderComment();
                pageComment.setId(id);
                pageComment.setObjectId(mObjectId);
            }
        } else {
            pageComment = null;
        }

        return pageComment;
    }

    public BinderResource getResource() {
        String id = super.getProperty("resource");

        if (!StringUtils.isEmpty(id)) {
            if (resource == null || !StringUtils.equals(resource.getId(), id)) {
                resource = new BinderResource();
                resource.setId(id);
                resource.setObjectId(mObjectId);
            }
        } else {
            resource = null;
        }

        return resource;
    }

    /**
     * Null when the feed has no "resource" id.
     */
    public String getResourceName() {
        BinderResource resource = this.getResource();
        return (resource != null) ? resource.getName() : null;
    }

    public BinderResource getOriginalResource() {
        String id = super.getProperty("original_resource");

        if (!StringUtils.isEmpty(id)) {
            if (originalResource == null || !StringUtils.equals(originalResource.getId(), id)) {
                originalResource = new BinderResource();
                originalResource.setId(id);
                originalResource.setObjectId(mObjectId);
            }
        } else {
            originalResource = null;
        }

        return originalResource;
    }

    public int getPageCommentCount() {
        return super.getPropertyIntValue("page_comments_count");
    }

    public String getFileName() {
        return super.getProperty("file_name");
    }

    public boolean isEmailFeed() {
        return super.getPropertyBoolValue("is_email_feed");
    }

    public String getEmailSubject() {
        return super.getProperty("email_subject");
    }

    public String getSenderEmail() {
        return super.getProperty("sender_email");
    }

    public String getSenderName() {
        return null;
    }

    public int getEmailAttachmentCount() {
        return (int) super.getPropertyLongValue("email_attachment_files_count");
    }

    /**
     * Clears the list on every call, then sends a RETRIEVE_LIST request for
     * "email_attachment_files" on this item. The returned list is the same instance that the
     * response listener adds to, so its contents depend on when sendRequest invokes the listener.
     * A non-success code or a missing key leaves it empty.
     */
    public List<BinderResource> getEmailAttachments() {
        if (emailAttachments == null) {
            emailAttachments = new ArrayList<>();
        }
        emailAttachments.clear();

        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "email_attachment_files");

        // Only a SUCCESS response adds entries; each entry becomes a resource carrying just its id
        // and this feed's object id.
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> attachments = response.getDatas().datasWithKey
                            ("email_attachment_files");
                    if (attachments != null) {
                        for (JsonResponseData data : attachments) {
                            String id = data.stringValueWithKey("id");
                            // Because the list was just cleared, this lookup only drops ids
                            // repeated within one response: ids a, b, a yield wrappers a and b.
                            BinderResource resource = findEmailAttachment(id);
                            if(resource == null) {
                                resource = new BinderResource();
                                resource.setObjectId(mObjectId);
                                resource.setId(id);
                                emailAttachments.add(resource);
                            }
                        }
                    }
                }
            }
        });
        return emailAttachments;
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public long getFavoriteTimestamp() {
        return super.getPropertyLongValue("favorite_timestamp");
    }

    public boolean isMeetFeed() {
        return super.getPropertyBoolValue("is_meet_feed");
    }

    public boolean isMeetDeleted() {
        return super.getPropertyBoolValue("is_meet_deleted");
    }

    public String getMeetTopic() {
        return super.getProperty("meet_topic");
    }

    public String getMeetId() {
        return super.getProperty("meet_board_id");
    }

    public String getMeetKey() {
        return super.getProperty("meet_key");
    }

    public int getMeetStatus() {
        return super.getPropertyIntValue("meet_status");
    }

    public int getLastMeetStatus() {
        return super.getPropertyIntValue("meet_last_status");
    }

    public long getMeetScheduledStartTime() {
        return super.getPropertyLongValue("meet_schedule_start_time");
    }

    public long getMeetScheduledEndTime() {
        return super.getPropertyLongValue("meet_schedule_end_time");
    }

    public long getMeetStartedTime() {
        return super.getPropertyLongValue("meet_started_time");
    }

    public long getMeetEndedTime() {
        return super.getPropertyLongValue("meet_ended_time");
    }

    /**
     * Online, an empty "actor" gives a new blank member on each call rather than null. Offline,
     * the member set by setActor is returned as is.
     */
    public BinderMember getActor() {
        String id = null;

        if (!offline) {
            id = super.getProperty("actor");

            if (!StringUtils.isEmpty(id)) {
                if (actor == null || !StringUtils.equals(actor.getId(), id)) {
                    actor = new BinderMember();
                    actor.setId(id);
                    actor.setObjectId(mObjectId);
                }
            } else {
                actor = new BinderMember();
            }
        }

        // Only reachable in offline mode, since the online branch always assigns a member; id is
        // still null here because no property was read.
        if (actor == null) {
            logger.warn("getActor(), id={}", id);
            logger.warn("getActor(), mIsOffline={}", offline);
            logger.warn("getActor(), feed type={}", getType());
        }

        return actor;
    }

    public void setActor(BinderMember actor) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.actor = actor;
    }

    /**
     * Builds a new list on each call, with one member per entry under "effected_users", each
     * carrying only its id and this feed's object id. Nothing is cached, so every call sends
     * another request.
     */
    public List<BinderMember> getEffectedUsers() {
        final List<BinderMember> users = new ArrayList<>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setObjectId(mObjectId);
        req.setItemId(mId);
        req.addDataItem("property", "effected_users");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> dataUsers = response.getDatas().datasWithKey
                            ("effected_users");
                    if (dataUsers != null) {
                        for (JsonResponseData u : dataUsers) {
                            BinderMember member = new BinderMember();
                            member.setId(u.stringValueWithKey("id"));
                            member.setObjectId(mObjectId);
                            users.add(member);
                        }
                    }
                }
            }
        });
        return users;
    }

    /**
     * Returns the first member present in the list when getEffectedUsers returns, or null if the
     * listener has added none by then, as after a non-success response.
     */
    public BinderMember getEffectedUser() {
        List<BinderMember> users = getEffectedUsers();
        if (users != null && !users.isEmpty()) {
            return users.get(0);
        }

        return null;
    }

    public BinderComment getTodoComment() {
        String commentId = super.getProperty("todo_comment");

        if (!StringUtils.isEmpty(commentId)) {
            // todo comment hasn't been retrieved or changed.
            if (todoComment == null || !StringUtils.equals(todoComment.getId(), commentId)) {
                todoComment = new BinderComment();
                todoComment.setId(commentId);
                todoComment.setObjectId(mObjectId);
            }
        } else {
            todoComment = null;
        }

        return todoComment;
    }

    public String getFolderName() {
        return super.getProperty("folder_name");
    }

    public int getPinnedFeedContentType() {
        return super.getPropertyIntValue("pinned_content_type");
    }

    /**
     * Get the pages of this feed.
     *
     * @return the pages
     */
    public List<BinderPage> getPages() {
        final List<BinderPage> pages = new ArrayList<>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "pages");
        // Each call sends a new request and returns a new list of pages that carry only an id and
        // this feed's object id; unlike in BinderFile, entries are not checked for null.
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> dataPages = response.getDatas().datasWithKey("pages");
                    if (dataPages != null) {
                        for (JsonResponseData data : dataPages) {
                            String id = data.stringValueWithKey("id");
                            BinderPage page = new BinderPage();
                            page.setId(id);
                            page.setObjectId(mObjectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });

        return pages;
    }

    public BinderTodo getTodo() {
        String id = super.getProperty("todo");

        if (!StringUtils.isEmpty(id)) {
            if (todo == null || !StringUtils.equals(todo.getId(), id)) {
                todo = new BinderTodo();
                todo.setId(id);
                todo.setObjectId(mObjectId);
            }
        } else {
            todo = null;
        }

        return todo;
    }

    public BinderFolder getFolder() {
        String id = super.getProperty("folder");

        if (!StringUtils.isEmpty(id)) {
            if (folder == null || !StringUtils.equals(folder.getId(), id)) {
                folder = new BinderFolder();
                folder.setId(id);
                folder.setObjectId(mObjectId);
            }
        } else {
            folder = null;
        }

        return folder;
    }

    public BinderFile getFile() {
        String id = super.getProperty("file");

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

    /**
     * Unlike the other wrappers, the meet gets the SDK's current user id as its object id rather
     * than this feed's object id.
     */
    public UserBinder getMeet() {
        String id = super.getProperty("meet");

        if (!StringUtils.isEmpty(id)) {
            if (meet == null || !StringUtils.equals(meet.getId(), id)) {
                meet = new UserBinder();
                meet.setId(id);
                meet.setObjectId(mBinderSdk.getUserId());
            }
        } else {
            meet = null;
        }

        return meet;
    }

    /**
     * StringUtils.equals treats two nulls as equal, so a null itemId matches an attachment whose
     * id is also null; null entries are skipped.
     */
    private BinderResource findEmailAttachment(String itemId) {
        if (emailAttachments != null && !emailAttachments.isEmpty()) {
            for (BinderResource item : emailAttachments) {
                if (item != null && StringUtils.equals(item.getId(), itemId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * getActor can return null only offline, and that case counts here as not sent by the current
     * user.
     */
    public boolean isSentFromMyself() {
        BinderMember member = getActor();
        return (member != null) ? member.isMyself() : false;
    }

    public boolean isPinned() {
        return false;
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    /**
     * Matches on the object id rather than an item id: the "board_id" value becomes the wrapper's
     * object id. An empty binder id gives a new blank BinderObject on each call.
     */
    public BinderObject getBinderObject() {
        String binderId = getBinderId();
        if (!StringUtils.isEmpty(binderId)) {
            if (binderObject == null || !StringUtils.equals(binderId, binderObject.getObjectId())) {
                binderObject = new BinderObject();
                binderObject.setObjectId(binderId);
            }
        } else {
            binderObject = new BinderObject();
        }
        return  binderObject;
    }

    public String getActorId() {
        return getActor().getId();
    }

    /**
     * convertStatus and fileUploadProgress are only set from outside through these setters; no
     * property read ever changes them.
     */
    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public void setFileUploadProgress(float progress) {
        this.fileUploadProgress = progress;
    }

    /**
     * A convertStatus of 10 reports the stored upload progress as is, for example 42.5 stays 42.5.
     * Any other status, including the default 0, reports 100, so progress set before the status
     * becomes 10 is not shown.
     */
    public float getTotalProgress() {
        if (convertStatus == 10) {
            return fileUploadProgress;
        } else {
            return 100F;
        }
    }
}
