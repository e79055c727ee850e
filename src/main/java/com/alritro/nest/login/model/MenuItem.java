package com.alritro.nest.login.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 菜单项: an entrance of the portal (belong "menu") or an app of the home grid (belong "main"),
 * kept in the local databases.
 */
@Table(name = "MenuItem")
public class MenuItem {

    /**
     * Primary key of the MenuItem table.
     */
    @Id
    private String id;
    /**
     * Compared with the app keys of local apps in AppBeanDao.changeEnforce: a local app whose key
     * appears here is marked enforced (1).
     */
    private String key;
    /**
     * Either "menu" (portal entrance) or "main" (home grid app), as the class describes.
     */
    private String belong;
    private String name;
    private String iconurl;
    private String url;
    private String technologyType;
    private String appVersion;
    private String mainXml;
    private String appTypeName;
    private String reserve1;
    private String reserve2;

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTechnologyType() {
        return technologyType;
    }

    public void setTechnologyType(String technologyType) {
        this.technologyType = technologyType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMainXml() {
        return mainXml;
    }

    public void setMainXml(String mainXml) {
        this.mainXml = mainXml;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }
}
