package com.alritro.nest.home.bean;

import java.io.Serializable;

/**
 * 公告/广告 (cmsList.cms); the fields are filled by name from the response.
 */
public class NoticeBean implements Serializable {
    public String id;
    public String title;
    public String summary;
    /** file centre token (or an image URL when source is "network") */
    public String coverImageUrl;
    public String source;
    /**
     * createTime is kept as the text the server sent; nothing here parses it.
     */
    public String createTime;
}
