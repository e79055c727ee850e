/*
 * Holds one visitor key's details as String fields with getters and setters, with no parsing or
 * checks. Even the use count and expiry stay text. toString prints the fields from community_id
 * through post_time and leaves out pass_code and qrc_url.
 */
package com.ov.opendoor.meilin.bean;

/**
 * 访客钥匙
 */
public class Visitor {
    /**
     * Fields are package-private, so other classes in the bean package can read and write them
     * directly without the accessors.
     */
    String community_id; /* 小区ID */
    String community_name;/* 小区名称 */
    String room_id;  /* 门禁机ID */
    String room_address;/* 门禁机名称 */
    String invite_people;/* 到访人 */
    String phone;   /* 到访人电话*/
    String pass_code;/*通行码*/
    String qrc_url;/*二维码*/

    /**
     * pass_code and qrc_url have accessors but are not part of toString output.
     */
    public String getPass_code() {
        return pass_code;
    }

    public void setPass_code(String pass_code) {
        this.pass_code = pass_code;
    }

    public String getQrc_url() {
        return qrc_url;
    }

    public void setQrc_url(String qrc_url) {
        this.qrc_url = qrc_url;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getRoom_address() {
        return room_address;
    }

    public void setRoom_address(String room_address) {
        this.room_address = room_address;
    }

    public String getInvite_people() {
        return invite_people;
    }

    public void setInvite_people(String invite_people) {
        this.invite_people = invite_people;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsed_times() {
        return used_times;
    }

    public void setUsed_times(String used_times) {
        this.used_times = used_times;
    }

    public String getEx_date() {
        return ex_date;
    }

    public void setEx_date(String ex_date) {
        this.ex_date = ex_date;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    /**
     * Declared after the accessors, but they are ordinary fields like the ones above; where a
     * field is declared does not affect the class.
     */
    String used_times;   /* 允许使用次数 */
    String ex_date;  /* 过期时间 */
    String post_time;/* 创建时间 */

    @Override
    public String toString() {
        // String concatenation writes any unset field as "null", so a fresh Visitor prints every
        // value as null.
        return "Visitor [community_id=" + community_id + ", community_name=" + community_name + ", room_id=" + room_id
               + ", room_address=" + room_address + ", invite_people=" + invite_people + ", phone=" + phone + ", used_times=" + used_times
               + ", ex_date=" + ex_date + ", post_time=" + post_time + "]";
    }
    

}
