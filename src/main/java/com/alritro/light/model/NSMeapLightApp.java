package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   : 轻应用 main.xml 的内容：应用信息、页面、权限和推送配置
 */
@Table(name = "RMADLightAppModel")
public class NSMeapLightApp implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * appID is the primary key column, so saving an app with an existing appID refers to the same
     * row.
     */
    @Id(column = "appID")
    public String appID;
    /**
     * Integer rather than int, so a missing value stays null instead of 0; unboxing it in a caller
     * throws NullPointerException.
     */
    private Integer versionCode;
    private String versionName;
    private Integer minSdkVersion;
    private Integer targetSdkVersion;
    private String name;
    private String icon;
    private String themeName;
    private String screenOrientation;
    private String mainUrl;

    /**
     * htmls, persmissionMap and pushMap are not columns; they live only in memory. They start
     * empty, not null, and only htmls can be replaced, possibly by null.
     */
    @Transient
    private List<NSMeapHtml> htmls = new ArrayList<NSMeapHtml>();
    @Transient
    private Map<String, NSMeapPermission> persmissionMap = new HashMap<String, NSMeapPermission>();
    @Transient
    private List<NSMeapPush> pushMap = new ArrayList<NSMeapPush>();

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Integer getMinSdkVersion() {
        return minSdkVersion;
    }

    public void setMinSdkVersion(Integer minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setTargetSdkVersion(Integer targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public List<NSMeapHtml> getHtmls() {
        return htmls;
    }

    public void setHtmls(List<NSMeapHtml> htmls) {
        this.htmls = htmls;
    }

    public Map<String, NSMeapPermission> getPersmissionMap() {
        return persmissionMap;
    }

    public List<NSMeapPush> getPushMap() {
        return pushMap;
    }
}
