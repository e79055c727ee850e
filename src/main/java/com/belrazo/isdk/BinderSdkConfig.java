package com.belrazo.isdk;

/**
 * What {@link MxBinderSdk#init(BinderSdkConfig)} hands to the native core.
 */
public class BinderSdkConfig {
    public String appPackageName;
    public String appName;
    public String cachePath;
    public String domainUrl;
    public String domainWss;
    public boolean isCrossDCEnable;
    public String domainResourceURL_CN;
    public String domainResourceURL_US;
    public boolean isLongConnectionPushNotificationOff;
    public boolean isSubscriptionDataOff;
    public String domainEmail;

    /**
     * Prints only the package, app name, cache path and the two domains; the flags and other
     * domains stay out of it.
     */
    @Override
    public String toString() {
        return "BinderSdkConfig{appPackageName=" + appPackageName + ", appName=" + appName + ", cachePath=" + cachePath
                + ", domainUrl=" + domainUrl + ", domainWss=" + domainWss + "}";
    }
}
