package com.alritro.nest.document.bean;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * 文档列表的一项：云端文件夹（Filer）或文档（FilerRelation），共享人，或本地文件
 */
public class FileBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /** 文件后缀类型 */
    private String fileType = "";
    /** 文件夹类型 */
    private String type;
    private String parentId;
    private String description;
    private long size;
    private String fileToken;
    private String pdfToken;
    private int icon;
    private String time;
    /**
     * Holds both a display string (time) and a Date (time2). The two are set separately and not
     * kept in step.
     */
    private Date time2;
    /**
     * Set only for local files.
     */
    private File file;
    private boolean isFolder;
    /**
     * Marks a sharer row. userId, userName and minUserHead apply to those rows.
     */
    private boolean isUser;
    private boolean isEdit;
    private boolean isSelected;
    private String userId;
    private String userName;
    private String minUserHead;
    /** 重名检查结果 */
    private int result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Starts as an empty string rather than null, so it is null only after setFileType(null).
     */
    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileToken() {
        return fileToken;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    public String getPdfToken() {
        return pdfToken;
    }

    public void setPdfToken(String pdfToken) {
        this.pdfToken = pdfToken;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Date getTime2() {
        return time2;
    }

    public void setTime2(Date time2) {
        this.time2 = time2;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public boolean isUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMinUserHead() {
        return minUserHead;
    }

    public void setMinUserHead(String minUserHead) {
        this.minUserHead = minUserHead;
    }

    /**
     * Holds the duplicate-name check result. It defaults to 0 until set.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
