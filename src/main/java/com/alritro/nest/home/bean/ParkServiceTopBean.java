package com.alritro.nest.home.bean;

/**
 * 首页服务 tile: name, icon and the app it opens; type 1 calls the property office, 2 is the
 * online service, 0 opens appKey.
 */
public class ParkServiceTopBean {
    public String name;
    public String appKey;
    public int resId;
    public int type;

    /**
     * type stays 0 here, so a tile built this way opens appKey.
     */
    public ParkServiceTopBean(String name, String appKey, int resId) {
        this.name = name;
        this.appKey = appKey;
        this.resId = resId;
    }

    /**
     * resId and appKey come in the opposite order from the three-argument constructor.
     */
    public ParkServiceTopBean(String name, int resId, String appKey, int type) {
        this(name, appKey, resId);
        this.type = type;
    }
}
