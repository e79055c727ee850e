package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * One row of the Message tab: a portal module (type 1, id = topic + module) or an IM session
 * (type 0, id = the chat id).
 */
@Table(name = "RMADMessageModuleModel")
public class MessageItem implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * The primary key column is "messageId". Portal modules (topic + module) and IM sessions (chat
     * id) share this key space, so one id must not stand for both kinds.
     */
    @Id(column = "messageId")
    private String id;
    @Column(column = "module")
    private String module;
    @Column(column = "topic")
    private String topic;
    /**
     * The field is named content but is stored in the "summary" column.
     */
    @Column(column = "summary")
    private String content;
    /**
     * The field is named time but is stored in the "createTime" column.
     */
    @Column(column = "createTime")
    private long time;
    /**
     * A long that stays 0 until setSetTopTime is called.
     */
    @Column(column = "setTopTime")
    private long setTopTime;
    /**
     * Defaults to true, so an item built in code alerts unless it is turned off.
     */
    @Column(column = "isAlert")
    private boolean isAlert = true;
    /**
     * The field is named unreadNum but is stored in the "notReadCount" column.
     */
    @Column(column = "notReadCount")
    private int unreadNum;
    @Column(column = "type")
    private int type;
    @Column(column = "userHead")
    private String userHead;
    @Column(column = "userName")
    private String userName;
    @Column(column = "headUrl")
    private String headUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSetTopTime() {
        return setTopTime;
    }

    public void setSetTopTime(long setTopTime) {
        this.setTopTime = setTopTime;
    }

    public boolean isAlert() {
        return isAlert;
    }

    /**
     * setIsAlert and setAlert both write the same flag.
     */
    public void setIsAlert(boolean isAlert) {
        this.isAlert = isAlert;
    }

    public void setAlert(boolean isAlert) {
        this.isAlert = isAlert;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
