/*
 * A serializable key/value extension row that the xUtils annotations map to the table USEREXTRA,
 * keyed by extensionAgencyId. Each row holds one value with its key name in Chinese and English,
 * tied to a user through the userId column. Because userId is a plain column and not the key, any
 * number of rows can point at the same user.
 */
package com.alritro.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 用户额外信息数据库表
 */
@Table(name = "USEREXTRA")
public class UserExtra implements Serializable {

    /**
     * 扩展ID
     */
    @Id(column = "extensionAgencyId")
    private String extensionAgencyId;

    /**
     * 用户ID
     */
    @Column(column = "userId")
    private String userId;

    /**
     * 扩展字段——key 中文名
     */
    @Column(column = "extensionNameCh")
    private String extensionNameCh;

    /**
     * 扩展字段——key 英文名
     */
    @Column(column = "extensionNameEn")
    private String extensionNameEn;

    /**
     * 扩展字段——value
     */
    @Column(column = "extensionUserValue")
    private String extensionUserValue;

    /**
     * 保留字段
     */
    private String temp1;

    /**
     * 保留字段
     */
    private String temp2;

    /**
     * The row key; saving two objects with the same value targets the same USEREXTRA row.
     */
    public String getExtensionAgencyId() {
        return extensionAgencyId;
    }

    public void setExtensionAgencyId(String extensionAgencyId) {
        this.extensionAgencyId = extensionAgencyId;
    }

    /**
     * Holds the same kind of value as the userId column of USER, and it is the only link between
     * an extension row and its user.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtensionNameCh() {
        return extensionNameCh;
    }

    public void setExtensionNameCh(String extensionNameCh) {
        this.extensionNameCh = extensionNameCh;
    }

    public String getExtensionNameEn() {
        return extensionNameEn;
    }

    public void setExtensionNameEn(String extensionNameEn) {
        this.extensionNameEn = extensionNameEn;
    }

    public String getExtensionUserValue() {
        return extensionUserValue;
    }

    public void setExtensionUserValue(String extensionUserValue) {
        this.extensionUserValue = extensionUserValue;
    }

    /**
     * Like temp2, this field has no annotation, so whether it is stored depends on the library's
     * default mapping.
     */
    public String getTemp1() {
        return temp1;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public void setTemp2(String temp2) {
        this.temp2 = temp2;
    }

}
