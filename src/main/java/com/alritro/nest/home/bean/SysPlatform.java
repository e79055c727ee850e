package com.alritro.nest.home.bean;

import java.io.Serializable;

/**
 * 园区 (platform.SysPlatform); the fields are filled by name from the response.
 */
public class SysPlatform implements Serializable {
    /**
     * id and platformName are passed on as the door screens' community_id and community_name.
     */
    public String id;
    public String platformName;
    public String sysRegion;
    public String platformAddress;
    public String platformPhone;
}
