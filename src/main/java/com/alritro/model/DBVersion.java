package com.alritro.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 通讯录数据的版本
 */
@Table(name = "DBVERSION")
public class DBVersion implements Serializable {
    /**
     * 序列化ID
     */
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * The primary key column is "id". currentVersion is stored as text, not as a number.
     */
    @Id(column = "id")
    private String id;
    private String currentVersion;

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
}
