package com.alritro.nest.light.inputbean;

/**
 * JS isInstall 参数
 */
public class AppInstallBean {
    /**
     * Any field the call does not supply stays null, and the getters return it as it is.
     */
    private String appKey;
    private String appType;
    private String technologyType;

    public String getAppKey() {
        return appKey;
    }

    public String getAppType() {
        return appType;
    }

    public String getTechnologyType() {
        return technologyType;
    }
}
