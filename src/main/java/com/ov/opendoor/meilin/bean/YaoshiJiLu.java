package com.ov.opendoor.meilin.bean;

/**
 * 钥匙申请记录
 */
public class YaoshiJiLu {
    /**
     * Every field, including the two times and the status, is kept as a plain string. The bean
     * parses and checks nothing, and a field that is never set stays null.
     */
    private String apkey_id;
    private String name;
    private String phone;
    private String door_type;
    private String room_add;
    private String time;
    /**
     * The status is held as the raw string, and its values are not interpreted here.
     */
    private String zhuangtai;
    private String remark;
    private String check_time;

    public String getApkey_id() {
        return apkey_id;
    }

    public void setApkey_id(String apkey_id) {
        this.apkey_id = apkey_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDoor_type() {
        return door_type;
    }

    public void setDoor_type(String door_type) {
        this.door_type = door_type;
    }

    public String getRoom_add() {
        return room_add;
    }

    public void setRoom_add(String room_add) {
        this.room_add = room_add;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getZhuangtai() {
        return zhuangtai;
    }

    public void setZhuangtai(String zhuangtai) {
        this.zhuangtai = zhuangtai;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCheck_time() {
        return check_time;
    }

    public void setCheck_time(String check_time) {
        this.check_time = check_time;
    }
}
