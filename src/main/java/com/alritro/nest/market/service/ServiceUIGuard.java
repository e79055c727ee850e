/*
 * Starts background download services by putting a URL, a target file path and sometimes a
 * serialized AppBean into an Intent under the three shared extra keys, which the receiving
 * services must read back by the same names. One lazily created instance, reached through getImpl,
 * offers three ways in: explicit URL and path for NSMeapDownLoadService, the same without a bean
 * for APKDownLoadService, and a bean-only form that works out the URL and path itself.
 */
package com.alritro.nest.market.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.nest.market.bean.AppBean;

import java.io.File;

public class ServiceUIGuard {

    public static final String URL = "url";
    public static final String TARGETFILEPATH = "targetFilepath";
    public static final String APPBEAN = "AppBean";

    private ServiceUIGuard() {
    }

    /**
     * The JVM initializes ClassHolder only on this first call, so the single instance is created
     * once without explicit locking.
     */
    public static ServiceUIGuard getImpl() {
        return ClassHolder.INSTANCE;
    }

    public void startDownLoadByUrl(Context context, String url, String targetFilepath,
            AppBean appBean) {
        Intent intent = new Intent(context, NSMeapDownLoadService.class);
        intent.putExtra(URL, url);
        intent.putExtra(TARGETFILEPATH, targetFilepath);
        Bundle bundle = new Bundle();
        bundle.putSerializable(APPBEAN, appBean);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public void startDownLoadAPKByUrl(Context context, String url, String targetFilepath) {
        Intent intent = new Intent(context, APKDownLoadService.class);
        intent.putExtra(URL, url);
        intent.putExtra(TARGETFILEPATH, targetFilepath);
        context.startService(intent);
    }

    /**
     * A null bean starts nothing. Technology type "4" downloads from getMainXml and any other type
     * from getAppUrl; a null source becomes an empty URL.
     */
    public void startDownLoadByUrl(Context context, AppBean appBean) {
        if (appBean != null) {
            String url = "";
            if ("4".equals(appBean.getTechnologyType())) {
                if (appBean.getMainXml() == null) {
                    url = "";
                } else {
                    url = appBean.getMainXml();
                }
            } else {
                if (appBean.getAppUrl() == null) {
                    url = "";
                } else {
                    url = appBean.getAppUrl();
                }
            }

            Intent intent = new Intent(context, NSMeapDownLoadService.class);
            intent.putExtra(URL, url);
            // The file goes in the default download directory, named after the app key: key "abc"
            // gives that path, a separator, then "abc".
            String targetFilepath =
                    FilePathUtil.getDefaultDownLoadPath(context) + File.separator + appBean
                            .getAppKey();
            intent.putExtra(TARGETFILEPATH, targetFilepath);
            Bundle bundle = new Bundle();
            bundle.putSerializable(APPBEAN, appBean);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    private static final class ClassHolder {

        private static final ServiceUIGuard INSTANCE = new ServiceUIGuard();
    }
}
