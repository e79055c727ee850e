package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * What a pushed application or company message has in common: its id, push code, app flag and
 * whether it was read.
 */
public class PushedMessage implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    @Id(column = "messageId")
    private String messageId;
    @Column(column = "code")
    private String code;
    @Column(column = "appFlag")
    private String appFlag;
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

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
