package com.alritro.nest.market.bean;

import java.io.Serializable;

/**
 * 门户客户端版本信息：安卓安装包地址、版本号、更新说明、是否强制更新、门户描述
 */
public class PortalBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String android;
    /**
     * Kept as text, so any version comparison is up to the caller.
     */
    private String androidVersion;
    private String updateInfo;
    /**
     * Whether the update is mandatory, held as an int with the values the response gives.
     */
    private int isEnforce;
    private String portalDesc;

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public int getIsEnforce() {
        return isEnforce;
    }

    public void setIsEnforce(int isEnforce) {
        this.isEnforce = isEnforce;
    }

    public String getPortalDesc() {
        return portalDesc;
    }

    public void setPortalDesc(String portalDesc) {
        this.portalDesc = portalDesc;
    }
}
