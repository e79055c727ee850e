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
    @Column(column = "cmsTypeId")
    private String cmsTypeId;
    @Column(column = "cmsType")
    private String cmsType;
    @Column(column = "cmsSummary")
    private String cmsSummary;
    @Column(column = "cmsPreImgFileToken")
    private String cmsPreImgFileToken;
    @Column(column = "cmsFileToken")
    private String cmsFileToken;
    @Column(column = "isRead")
    private boolean isRead;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAppFlag() {
        return appFlag;
    }

    public void setAppFlag(String appFlag) {
        this.appFlag = appFlag;
    }

    public String getCmsCreateTime() {
        return cmsCreateTime;
    }

    public void setCmsCreateTime(String cmsCreateTime) {
        this.cmsCreateTime = cmsCreateTime;
    }

    public String getCmsId() {
        return cmsId;
    }

    public void setCmsId(String cmsId) {
        this.cmsId = cmsId;
    }

    public String getCmsTitle() {
        return cmsTitle;
    }

    public void setCmsTitle(String cmsTitle) {
        this.cmsTitle = cmsTitle;
    }

    public String getCmsTypeId() {
        return cmsTypeId;
    }

    public void setCmsTypeId(String cmsTypeId) {
        this.cmsTypeId = cmsTypeId;
    }

    public String getCmsType() {
        return cmsType;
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

    public String getCmsPreImgFileToken() {
        return cmsPreImgFileToken;
    }

    public void setCmsPreImgFileToken(String cmsPreImgFileToken) {
        this.cmsPreImgFileToken = cmsPreImgFileToken;
    }

    public String getCmsFileToken() {
        return cmsFileToken;
    }

    public void setCmsFileToken(String cmsFileToken) {
        this.cmsFileToken = cmsFileToken;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
