package com.alritro.nest.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用工具: the shell's device id and installs are the portal SDK's
 * (com.alritro.meap.core.common.utils.AppUtil), so registration and login send the same id.
 */
public class AppUtil {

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
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
