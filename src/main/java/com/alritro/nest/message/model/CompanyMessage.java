package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * A pushed company message (code 71010), stored by MessageCommand.
 */
@Table(name = "RMADCompanyMessageModel")
public class CompanyMessage implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * messageId is the primary key, so two messages with the same id cannot be stored as separate
     * rows.
     */
    @Id(column = "messageId")
    private String messageId;
    @Column(column = "code")
    private String code;
    @Column(column = "appFlag")
    private String appFlag;
    @Column(column = "cmsCreateTime")
    private String cmsCreateTime;
    @Column(column = "cmsId")
    private String cmsId;
    @Column(column = "cmsTitle")
    private String cmsTitle;
    /**
     * cmsTypeId and cmsType are the same pair that MessageType stores, with cmsTypeId as its key.
     */
    @Column(column = "cmsTypeId")
    private String cmsTypeId;
    @Column(column = "cmsType")
    private String cmsType;
    @Column(column = "cmsSummary")
    private String cmsSummary;
    /**
     * Both file fields hold tokens as strings, not file contents.
     */
    @Column(column = "cmsPreImgFileToken")
    private String cmsPreImgFileToken;
    @Column(column = "cmsFileToken")
    private String cmsFileToken;
    /**
     * Stored as a column. It stays false until setIsRead(true) is called, so a new message is
     * saved as unread.
     */
    @Column(column = "isRead")
    private boolean isRead;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAppFlag(String appFlag) {
        this.appFlag = appFlag;
    }

    public void setCmsCreateTime(String cmsCreateTime) {
        this.cmsCreateTime = cmsCreateTime;
    }

    public void setCmsId(String cmsId) {
        this.cmsId = cmsId;
    }

    public void setCmsTitle(String cmsTitle) {
        this.cmsTitle = cmsTitle;
    }

    public void setCmsTypeId(String cmsTypeId) {
        this.cmsTypeId = cmsTypeId;
    }

    public void setCmsType(String cmsType) {
        this.cmsType = cmsType;
    }

    public String getCmsSummary() {
        return cmsSummary;
    }

    public void setCmsSummary(String cmsSummary) {
        this.cmsSummary = cmsSummary;
    }

    public void setCmsPreImgFileToken(String cmsPreImgFileToken) {
        this.cmsPreImgFileToken = cmsPreImgFileToken;
    }

    public void setCmsFileToken(String cmsFileToken) {
        this.cmsFileToken = cmsFileToken;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
