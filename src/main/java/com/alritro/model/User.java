/*
 * A serializable user record that the xUtils database annotations map to the table USER, with the
 * userId column as its key. Fields marked @Column are stored under the column name given in the
 * annotation. Fields marked @Transient, such as the department data, the buddy flag, the remark,
 * the local image path and the two selection flags, live only in memory and are never written to
 * the table. Fields with neither annotation (labels, position, refNID, activeStatus) are left to
 * the library's default mapping. All other members are plain accessors plus a toString that dumps
 * every field.
 */
package com.alritro.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 用户Bean类
 */
@Table(name = "USER")
public class User implements Serializable {
    /**
     * 序列化ID
     */
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 用户中台ID
     */
    @Id(column = "userId")
    private String userNID;

    /**
     * 用户中文名
     */
    @Column(column = "realName")
    private String name;

    /**
     * 用户昵称
     */
    @Column(column = "nickName")
    private String otherName;

    /**
     * 用户英文名
     */
    @Column(column = "userName")
    private String englishName;

    /**
     * 用户职务
     */
    @Transient
    private String job;

    /**
     * 用户头像小图URL
     */
    @Column(column = "minUserHead")
    private String minHeadURL;

    /**
     * 用户头像大图URL
     */
    @Column(column = "maxUserHead")
    private String maxHeadURL;

    /**
     * 个性签名
     */
    @Column(column = "personSign")
    private String personSign;

    /**
     * 标签信息
     */
    private String labels;

    /**
     * 电话1
     */
    @Column(column = "userMobile")
    private String mobilePhone;

    /**
     * 电话2
     */
    @Column(column = "userPhone")
    private String landlinePhone;

    /**
     * 邮箱
     */
    @Column(column = "userEmail")
    private String email;

    /**
     * 性别
     */
    @Column(column = "userSex")
    private String sex;

    /**
     * 用户职位
     */
    private int position;

    /**
     * 所属组织名称
     */
    @Transient
    private String deptName;

    /**
     * 部门ID
     */
    @Transient
    private String deptNID;

    /**
     * 保留字段
     */
    private String refNID;

    /**
     * 保留字段
     */
    @Transient
    private String reserve;

    /**
     * 是否是好友
     */
    @Transient
    private int isBuddy;

    /**
     * 备注名
     */
    @Transient
    private String remark;

    /**
     * 图片本地Url
     */
    @Transient
    private String filePath;
    /**
     * A new instance starts with 1 here rather than 0; nothing shown reads it except its getter
     * and toString.
     */
    @Transient
    private int imageType = 1;
    /**
     * Carries no annotation, so its storage follows the library's default rule for unannotated
     * fields.
     */
    private String activeStatus;
    /**
     * Both setChecked and setIsChecked write this flag, so either setter name works with code that
     * binds by property name.
     */
    @Transient
    private boolean isChecked;//如果为false,就不选中
    /**
     * true means the entry is shown grey and can't be used; the default false means it is usable.
     * Both setNoEnable and setIsNoEnable write it.
     */
    @Transient
    private boolean isNoEnable;//如果为false,就是可用状态  如果为true 置灰色为不可用
    /**
     * Stored as an opaque string; nothing shown parses it.
     */
    @Column(column = "permission")
    private String permission;
    
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isNoEnable() {
        return isNoEnable;
    }

    public void setNoEnable(boolean isNoEnable) {
        this.isNoEnable = isNoEnable;
    }



    /**
     * This value is the row key, so two User objects with the same userNID refer to the same USER
     * row.
     */
    public String getUserNID() {
        return userNID;
    }

    public void setUserNID(String userNID) {
        this.userNID = userNID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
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

    public String getMaxHeadURL() {
        return maxHeadURL;
    }

    public void setMaxHeadURL(String maxHeadURL) {
        this.maxHeadURL = maxHeadURL;
    }

    public String getPersonSign() {
        return personSign;
    }

    public void setPersonSign(String personSign) {
        this.personSign = personSign;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getLandlinePhone() {
        return landlinePhone;
    }

    /**
     * The parameter is spelled landLinePhone, but it sets the landlinePhone field stored in the
     * userPhone column.
     */
    public void setLandlinePhone(String landLinePhone) {
        this.landlinePhone = landLinePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * A primitive int, so a user whose position was never set reports 0, not null.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * Kept as an int rather than a boolean, and it defaults to 0; it is not persisted, so it must
     * be set again after each load.
     */
    public int getIsBuddy() {
        return isBuddy;
    }

    public void setIsBuddy(int isBuddy) {
        this.isBuddy = isBuddy;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeptNID() {
        return deptNID;
    }

    /**
     * The parameter is named deptID, but it sets deptNID; the value is transient and is lost on
     * save and reload.
     */
    public void setDeptNID(String deptID) {
        this.deptNID = deptID;
    }

    public String getRefNID() {
        return refNID;
    }

    public void setRefNID(String refNID) {
        this.refNID = refNID;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    /**
     * Writes the same isChecked field as setChecked.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }


    /**
     * Writes the same isNoEnable field as setNoEnable.
     */
    public void setIsNoEnable(boolean isNoEnable) {
        this.isNoEnable = isNoEnable;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * Includes the transient fields and the contact details, and prints any field that was never
     * set as "null". Its output therefore shows in-memory state that will not match a freshly
     * loaded row.
     */
    @Override
    public String toString() {
        return "User [userNID=" + userNID + ", name=" + name + ", otherName=" + otherName + ", englishName="
                + englishName + ", minHeadURL=" + minHeadURL + ", maxHeadURL=" + maxHeadURL + ", personSign="
                + personSign + ", labels=" + labels + ", mobilePhone=" + mobilePhone + ", landlinePhone="
                + landlinePhone + ", email=" + email + ", job=" + job + ", deptName=" + deptName + ", position="
                + position + ", deptNID=" + deptNID + ", refNID=" + refNID + ", isBuddy=" + isBuddy + ", remark="
                + remark + ", reserve=" + reserve + ", filePath=" + filePath + ", imageType=" + imageType
                + ", isChecked=" + isChecked + ", isNoEnable=" + isNoEnable + ", activeStatus=" + activeStatus
                + ", permission=" + permission + "]";
    }
}
