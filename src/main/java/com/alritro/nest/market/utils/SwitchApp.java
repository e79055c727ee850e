/*
 * Converts between the two app descriptions, AppBean and AppVersionBean, by copying each property
 * across with getter and setter pairs. The two methods mirror each other field for field. A
 * property added to one bean has to be copied in both directions, or it is lost on a round trip.
 * Neither method returns null: a null input yields a freshly constructed bean holding only its
 * default values.
 */
package com.alritro.nest.market.utils;

import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppVersionBean;

public class SwitchApp {

    /*
     * AppBean 转 AppVersionBean
     */
    public static AppVersionBean appToVersion(AppBean appBean){
        // The target is created before the null check, so callers always get an object back. For a
        // null appBean, every field stays at its default.
        AppVersionBean versionBean = new AppVersionBean();
        if (null != appBean){
            // isOnline is read as a field directly rather than through a getter, so it has to stay
            // accessible from this package for this to compile.
            versionBean.setIsOnline(appBean.isOnline);
            versionBean.setEnforce(appBean.getEnforce());
            // versionSystem is assigned here and again further down from the same getter, so the
            // later write leaves the value unchanged.
            versionBean.setVersionSystem(appBean.getVersionSystem());
            versionBean.setAppDesc(appBean.getAppDesc());
            versionBean.setAppFilePath(appBean.getAppFilePath());
            versionBean.setAppFileSize(appBean.getAppFileSize());
            versionBean.setAppId(appBean.getAppId());
            versionBean.setAppKey(appBean.getAppKey());
            versionBean.setAppLogoFileUrl(appBean.getAppLogoFileUrl());
            versionBean.setAppName(appBean.getAppName());
            versionBean.setAppScreenShotUrls(appBean.getAppScreenShotUrls());
            versionBean.setAppTypeCode(appBean.getAppTypeCode());
            versionBean.setAppTypeName(appBean.getAppTypeName());
            versionBean.setAppUrl(appBean.getAppUrl());
            versionBean.setAppVersion(appBean.getAppVersion());
            versionBean.setCacheIndex(appBean.getCacheIndex());
            versionBean.setCreateTime(appBean.getCreateTime());
            // Install and registration flags are copied as stored on the bean; nothing here
            // queries the device.
            versionBean.setInstalled(appBean.isInstalled());
            versionBean.setIsReg(appBean.isReg());
            versionBean.setIsShow(appBean.getIsShow());
            versionBean.setLanucher(appBean.getLanucher());
            versionBean.setPlistUrl(appBean.getPlistUrl());
            versionBean.setResverse(appBean.getResverse());
            versionBean.setStatus(appBean.getStatus());
            versionBean.setTechnologyType(appBean.getTechnologyType());
            versionBean.setUpdateTime(appBean.getUpdateTime());
            versionBean.setUpgrade(appBean.getUpgrade());
            versionBean.setVersionCreateime(appBean.getVersionCreateime());
            versionBean.setVersioUpdatetime(appBean.getVersioUpdatetime());
            versionBean.setVersionDesc(appBean.getVersionDesc());
            versionBean.setVersionSystem(appBean.getVersionSystem());
            versionBean.setVersionName(appBean.getVersionName());
            versionBean.setVersionFileSize(appBean.getVersionFileSize());
            versionBean.setVersionNumber(appBean.getVersionNumber());
            versionBean.setVersionToken(appBean.getVersionToken());
            versionBean.setVersionUrl(appBean.getVersionUrl());
            versionBean.setScore(appBean.getScore());
            // Ids, counts and file references are carried over exactly as the getters return them,
            // with no conversion or validation.
            versionBean.setAppVersionId(appBean.getAppVersionId());
            versionBean.setDownloadCount(appBean.getDownloadCount());
            versionBean.setAppCreateUserName(appBean.getAppCreateUserName());
            versionBean.setPreviewAppVersionFile(appBean.getPreviewAppVersionFile());
            versionBean.setRecommandAppFile(appBean.getRecommandAppFile());
            versionBean.setMainXml(appBean.getMainXml());
        }

        // Returned even when nothing was copied.
        return versionBean;
    }


    /**
     * Reverse of appToVersion with the same null handling: a null versionBean returns an empty
     * AppBean rather than null.
     */
    public static AppBean versionApp(AppVersionBean versionBean){
        AppBean appBean = new AppBean();
        if (null != versionBean){
            // As in the forward copy, isOnline is read from the AppVersionBean field directly.
            appBean.setIsOnline(versionBean.isOnline);
            appBean.setEnforce(versionBean.getEnforce());
            appBean.setVersionSystem(versionBean.getVersionSystem());
            appBean.setAppDesc(versionBean.getAppDesc());
            appBean.setAppFilePath(versionBean.getAppFilePath());
            appBean.setAppFileSize(versionBean.getAppFileSize());
            appBean.setAppId(versionBean.getAppId());
            appBean.setAppKey(versionBean.getAppKey());
            appBean.setAppLogoFileUrl(versionBean.getAppLogoFileUrl());
            appBean.setAppName(versionBean.getAppName());
            appBean.setAppScreenShotUrls(versionBean.getAppScreenShotUrls());
            appBean.setAppTypeCode(versionBean.getAppTypeCode());
            appBean.setAppTypeName(versionBean.getAppTypeName());
            appBean.setAppUrl(versionBean.getAppUrl());
            appBean.setAppVersion(versionBean.getAppVersion());
            appBean.setCacheIndex(versionBean.getCacheIndex());
            appBean.setCreateTime(versionBean.getCreateTime());
            appBean.setInstalled(versionBean.isInstalled());
            appBean.setIsReg(versionBean.isReg());
            appBean.setIsShow(versionBean.getIsShow());
            appBean.setLanucher(versionBean.getLanucher());
            appBean.setPlistUrl(versionBean.getPlistUrl());
            appBean.setResverse(versionBean.getResverse());
            appBean.setStatus(versionBean.getStatus());
            appBean.setTechnologyType(versionBean.getTechnologyType());
            appBean.setUpdateTime(versionBean.getUpdateTime());
            appBean.setUpgrade(versionBean.getUpgrade());
            appBean.setVersionCreateime(versionBean.getVersionCreateime());
            appBean.setVersioUpdatetime(versionBean.getVersioUpdatetime());
            appBean.setVersionDesc(versionBean.getVersionDesc());
            appBean.setVersionSystem(versionBean.getVersionSystem());
            appBean.setVersionName(versionBean.getVersionName());
            appBean.setVersionFileSize(versionBean.getVersionFileSize());
            appBean.setVersionNumber(versionBean.getVersionNumber());
            appBean.setVersionToken(versionBean.getVersionToken());
            appBean.setVersionUrl(versionBean.getVersionUrl());
            appBean.setScore(versionBean.getScore());
            appBean.setDownloadCount(versionBean.getDownloadCount());
            appBean.setAppVersionId(versionBean.getAppVersionId());
            appBean.setAppCreateUserName(versionBean.getAppCreateUserName());
            appBean.setPreviewAppVersionFile(versionBean.getPreviewAppVersionFile());
            appBean.setRecommandAppFile(versionBean.getRecommandAppFile());
            // mainXml is the last property copied. Any property a bean holds beyond those listed
            // here keeps its default in the result.
            appBean.setMainXml(versionBean.getMainXml());
        }
        return appBean;
    }

}
