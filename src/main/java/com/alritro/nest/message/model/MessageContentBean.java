package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * One portal message (its body as MessageJson reads it), stored in message.db.
 */
@Table(name = "RMADMessageContentModel")
public class MessageContentBean implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * The Java field is id, but the column is "messageId" and is the primary key. Queries by
     * column name must use "messageId".
     */
    @Id(column = "messageId")
    private String id;
    @Column(column = "topic")
    private String topic;
    @Column(column = "module")
    private String module;
    @Column(column = "title")
    private String title;
    @Column(column = "summary")
    private String summary;
    /**
     * content has a setter only, so nothing in this class reads it back.
     */
    @Column(column = "content")
    private String content;
    /**
     * A long, not a string like ApplicationMessage.receiveTime, so ordering by this column in SQL
     * is numeric.
     */
    @Column(column = "createTime")
    private long createTime;
    @Column(column = "msgImageUrl")
    private String msgImageUrl;
    @Column(column = "msgUrl")
    private String msgUrl;
    /**
     * All files for a message are kept in one string column.
     */
    @Column(column = "files")
    private String files;
    @Column(column = "type")
    private String type;
    /**
     * A plain int, so it is 0 when never set.
     */
    @Column(column = "toApp")
    private int toApp;
    /**
     * args has a setter only, so nothing in this class reads it back.
     */
    @Column(column = "args")
    private String args;
    @Column(column = "redirect")
    private String redirect;
    /**
     * userHead and userName share column names with MessageItem's fields of the same name.
     */
    @Column(column = "userHead")
    private String userHead;
    @Column(column = "userName")
    private String userName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMsgImageUrl() {
        return msgImageUrl;
    }

    public void setMsgImageUrl(String msgImageUrl) {
        this.msgImageUrl = msgImageUrl;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getToApp() {
        return toApp;
    }

    public void setToApp(int toApp) {
        this.toApp = toApp;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
