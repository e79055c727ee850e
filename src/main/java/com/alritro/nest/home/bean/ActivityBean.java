package com.alritro.nest.home.bean;

import java.io.Serializable;

/**
 * 园区活动 (activityList.activity); the fields are filled by name from the response.
 */
public class ActivityBean implements Serializable {
    public String id;
    public String title;
    /** file centre file name, or an image URL when source is "network" */
    public String coverImageUrl;
    /**
     * source decides how coverImageUrl is read: "network" means a plain image URL.
     */
    public String source;
}
