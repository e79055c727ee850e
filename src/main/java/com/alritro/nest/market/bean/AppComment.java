package com.alritro.nest.market.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 应用评论
 */
public class AppComment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appKey;
    private String appVersionId;
    private String commentContent;
    /**
     * Shown as the rating of the adapter's RatingBar. AppCommentListJson sets it to 0 when the
     * value is missing or not an integer.
     */
    private int commentLevel;
    private int commentType;
    private String commentUser;
    private String commentUserId;
    /**
     * Null when the response held no Date. AddAppCommentsRequest then sends 0.
     */
    private Date createTime;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public int getCommentLevel() {
        return commentLevel;
    }

    public void setCommentLevel(int commentLevel) {
        this.commentLevel = commentLevel;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
