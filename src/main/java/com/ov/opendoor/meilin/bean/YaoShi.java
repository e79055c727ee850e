/*
 * Holds one key for a door device as Strings: ids, name, device codes, SDK key data, per-channel
 * flags and status. It implements Serializable, and since every field is a String, a whole
 * instance can be written with Java serialization. YaoShiListAdapter reads the name, last open
 * time, is_oneline and the WIFI, Bluetooth and QRC flags. It treats only an exact "Y" as on and
 * any other non-empty value as off. Null or empty makes the adapter clear the matching view.
 */
package com.ov.opendoor.meilin.bean;

import java.io.Serializable;

public class YaoShi  implements Serializable{

    private String key_id;
    private String door_eq_id;
    private String door_eq_name;
    private String device_sncode;
    private String deviceId;
    private String sdkKey;
    /**
     * The list adapter turns this flag into both a text and an icon; the Bluetooth and QRC flags
     * below only set an icon.
     */
    private String is_WIFI;
    private String is_Bluetooth;
    private String is_QRC;
    private String is_NFC;
    private String sdkKey_time;
    /**
     * Shown as-is as text in the list row, with no date parsing.
     */
    private String last_open_time;
    private String door_type;
    /**
     * Selects the door icon in the list row: "Y" picks one image and any other non-empty value
     * another.
     */
    private String is_oneline;
    private String is_used;

    public String getKey_id() {
        return key_id;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public String getDoor_eq_id() {
        return door_eq_id;
    }

    public void setDoor_eq_id(String door_eq_id) {
        this.door_eq_id = door_eq_id;
    }

    public String getDoor_eq_name() {
        return door_eq_name;
    }

    public void setDoor_eq_name(String door_eq_name) {
        this.door_eq_name = door_eq_name;
    }

    public String getDevice_sncode() {
        return device_sncode;
    }

    public void setDevice_sncode(String device_sncode) {
        this.device_sncode = device_sncode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getIs_WIFI() {
        return is_WIFI;
    }

    public void setIs_WIFI(String is_WIFI) {
        this.is_WIFI = is_WIFI;
    }

    public String getIs_Bluetooth() {
        return is_Bluetooth;
    }

    public void setIs_Bluetooth(String is_Bluetooth) {
        this.is_Bluetooth = is_Bluetooth;
    }

    public String getIs_QRC() {
        return is_QRC;
    }

    public void setIs_QRC(String is_QRC) {
        this.is_QRC = is_QRC;
    }

    public String getIs_NFC() {
        return is_NFC;
    }

    public void setIs_NFC(String is_NFC) {
        this.is_NFC = is_NFC;
    }

    public String getSdkKey_time() {
        return sdkKey_time;
    }

    public void setSdkKey_time(String sdkKey_time) {
        this.sdkKey_time = sdkKey_time;
    }

    public String getLast_open_time() {
        return last_open_time;
    }

    public void setLast_open_time(String last_open_time) {
        this.last_open_time = last_open_time;
    }

    public String getDoor_type() {
        return door_type;
    }

    public void setDoor_type(String door_type) {
        this.door_type = door_type;
    }

    public String getIs_oneline() {
        return is_oneline;
    }

    public void setIs_oneline(String is_oneline) {
        this.is_oneline = is_oneline;
    }

    public String getIs_used() {
        return is_used;
    }

    public void setIs_used(String is_used) {
        this.is_used = is_used;
    }
}
