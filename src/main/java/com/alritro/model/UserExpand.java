package com.alritro.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 用户的扩展信息
 */
@Table(name = "USEREXPAND")
public class UserExpand implements Serializable {
    /**
     * 序列化ID
     */
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * Primary key of the USEREXPAND table, so each userNID has at most one expansion row. The
     * class has a setter for it but no getter.
     */
    @Id(column = "userNID")
    private String userNID;
    /**
     * All profile fields, entryTime included, are plain strings and are stored as given.
     */
    private String school;
    private String degree;
    private String nativePlace;
    private String favourite;
    private String entryTime;

    public void setUserNID(String userNID) {
        this.userNID = userNID;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public void setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }
}
