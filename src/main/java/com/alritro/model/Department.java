package com.alritro.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 部门
 */
@Table(name = "DEPARTMENT")
public class Department implements Serializable {
    /**
     * 序列化ID
     */
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * deptNID is the primary key column.
     */
    @Id(column = "deptNID")
    private String deptNID;
    private String name;
    private int position;
    private String pareNID;
    private String reserve;
    private String manager;
    private String managerNID;
    private String job;
    private String minHeadURL;
    /**
     * Integer rather than int, so count can be null when unset, while position defaults to 0.
     */
    private Integer count;
    private String time;

    public String getDeptNID() {
        return deptNID;
    }

    public void setDeptNID(String deptNID) {
        this.deptNID = deptNID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPareNID() {
        return pareNID;
    }

    public void setPareNID(String pareNID) {
        this.pareNID = pareNID;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getManagerNID() {
        return managerNID;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getMinHeadURL() {
        return minHeadURL;
    }

    public void setMinHeadURL(String minHeadURL) {
        this.minHeadURL = minHeadURL;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
