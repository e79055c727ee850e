package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * desc   : 轻应用的入口页地址
 */
@Table(name = "RMADLightAppMainUrlModel")
public class NSMeapMainUrl implements Serializable {

	/**
	 * Keyed by appID, so each app has at most one entry-page row.
	 */
	@Id(column = "appID")
	private String appID;
    private String url;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
