package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * A pushed application message (code 71009), stored by MessageCommand.
 */
@Table(name = "RMADApplicationMessageModel")
public class ApplicationMessage implements Serializable {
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
    @Column(column = "entrance")
    private String entrance;
    @Column(column = "receiveTime")
    private String receiveTime;
    @Column(column = "msgTitle")
    private String msgTitle;
    @Column(column = "msgContent")
    private String msgContent;
    @Column(column = "exparams")
    private String exparams;
    /**
     * Stored as a column. It stays false until setIsRead(true) is called, so a message built
     * without that call is saved as unread.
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

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setExparams(String exparams) {
        this.exparams = exparams;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
