package com.alritro.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 用户在部门中的职位
 */
@Table(name = "USERDEPARTMENT")
public class UserDeparment implements Serializable {
    /**
     * 序列化ID
     */
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * The key is id, not userId or deptId, so one user can have a row per department.
     */
    @Id(column = "id")
    private String id;
    private String userId;
    private String deptId;
    private String deptName;
    private String agencyCode;
    private String positionName;
    private String leaderMobile;
    private String leaderName;
    /**
     * Booleans default to false when never set.
     */
    private boolean isAgencyLeader;
    private boolean isAgencyHead;
    /**
     * An unset position reads as 0.
     */
    private int position;

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getAgencyCode() {
        return agencyCode;
    }

    public void setAgencyCode(String agencyCode) {
        this.agencyCode = agencyCode;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getLeaderMobile() {
        return leaderMobile;
    }

    public void setLeaderMobile(String leaderMobile) {
        this.leaderMobile = leaderMobile;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public boolean isAgencyLeader() {
        return isAgencyLeader;
    }

    public void setIsAgencyLeader(boolean isAgencyLeader) {
        this.isAgencyLeader = isAgencyLeader;
    }

    public boolean isAgencyHead() {
        return isAgencyHead;
    }

    public void setIsAgencyHead(boolean isAgencyHead) {
        this.isAgencyHead = isAgencyHead;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
