package com.ralrelia.keys.model;

/**由序列号解析出的设备密钥信息*/
public class KeyInfo {
    /**
     * type starts at 0 and every string starts as null until its setter runs.
     */
    private int type;
    private String mac;
    private String password;
    private String key;
    private String snCode;
    private String fid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The key text is stored as given, and nothing here checks its format.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public String getFid() {
        return fid;
    }

    /**设备以序列号命名*/
    public String getName() {
        return snCode;
    }
}
