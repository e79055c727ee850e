/*
 * Holds one door-open log entry as plain Strings, with getters and setters and no checks.
 * KaiMenJiLuRecyclerViewAdapter reads the success flag, door name, post time, link type and open
 * type to fill one row.
 */
package com.ov.opendoor.meilin.bean;

public class KMJiLu {

    /**
     * The adapter treats exactly "Y" as success; any other non-empty value is shown as failure.
     */
    private String is_success;
    private String door_eq_name;
    private String dp_log_id;
    private String door_eq_id;
    /**
     * Code that the adapter maps to a label; only "SHAKE", "QR" and "SCAN" are recognised.
     */
    private String open_type;
    /**
     * Code that the adapter maps to a label; only "BlUETOOTH", "WIFI" and "NFC" are recognised.
     */
    private String link_type;
    private String post_time;

    public String getIs_success() {
        return is_success;
    }

    public void setIs_success(String is_success) {
        this.is_success = is_success;
    }

    public String getDoor_eq_name() {
        return door_eq_name;
    }

    public void setDoor_eq_name(String door_eq_name) {
        this.door_eq_name = door_eq_name;
    }

    public String getDp_log_id() {
        return dp_log_id;
    }

    public void setDp_log_id(String dp_log_id) {
        this.dp_log_id = dp_log_id;
    }

    public String getDoor_eq_id() {
        return door_eq_id;
    }

    public void setDoor_eq_id(String door_eq_id) {
        this.door_eq_id = door_eq_id;
    }

    public String getOpen_type() {
        return open_type;
    }

    public void setOpen_type(String open_type) {
        this.open_type = open_type;
    }

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }
}
