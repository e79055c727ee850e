package com.alritro.nest.home.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 首页应用排序: an app's position on the home grid, kept in the local app database.
 */
@Table(name = "HomeIndex")
public class HomeIndexBean {

    /**
     * appkey is the table's primary key, so there is at most one stored position per app.
     */
    @Id
    private String appkey;
    private int appIndex;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getAppIndex() {
        return appIndex;
    }

    public void setAppIndex(int appIndex) {
        this.appIndex = appIndex;
    }
}
