package com.alritro.nest.light.outputbean;

/**
 * Has no no-argument constructor, so platformId must be given at creation.
 */
public class PlatformBean {
    public String platformId;
    public PlatformBean(String platformId) {
        this.platformId = platformId;
    }
    public String getPlatformId() {
        return platformId;
    }
    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }
}
