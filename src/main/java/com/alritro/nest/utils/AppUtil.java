package com.alritro.nest.utils;

import android.content.Context;

/**
 * 应用工具: the shell's device id and installs are the portal SDK's
 * (com.alritro.meap.core.common.utils.AppUtil), so registration and login send the same id.
 */
public class AppUtil {

    /**
     * Only forwards to the SDK, so this id always equals the one the SDK puts in request heads.
     */
    public static String getDeviceId(Context context) {
        return com.alritro.meap.core.common.utils.AppUtil.getDeviceId(context);
    }

    public static void autoInstallApk(Context context, String filePath) {
        com.alritro.meap.core.common.utils.AppUtil.autoInstallApk(context, filePath);
    }

    /**
     * 应用是否在前台运行
     */
    public static boolean isAppRunningForeground(Context context) {
        return com.alritro.meap.core.common.utils.AppUtil.isAppRunningForeground(context);
    }
}
