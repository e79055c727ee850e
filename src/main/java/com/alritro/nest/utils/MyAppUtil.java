package com.alritro.nest.utils;

import android.content.Context;

import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.SingleDB;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的应用: the apps installed in the local app database, and version comparison.
 */
public class MyAppUtil {

    /** 本地已安装的应用 (never null). */
    public static List<AppBean> getMyAppFromDB(Context context) {
        List<AppBean> list = null;
        try {
            list = SingleDB.getInstance(context).findAll(AppBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The result is an empty list both when the query fails and when it finds nothing.
        return list == null ? new ArrayList<AppBean>() : list;
    }

    /**
     * Marks each listed app that is installed with an older version as upgradable (upgrade 1) and
     * gives it the installed copy's path; returns the same list.
     */
    public static List<AppBean> checkAndReplaceUpdate(List<AppBean> list, List<AppBean> myApps, Context context) {
        for (AppBean app : list) {
            for (AppBean mine : myApps) {
                // Apps with a null key never match. If myApps holds a key twice, the last match
                // decides the path and flag.
                if (app.getAppKey() != null && app.getAppKey().equals(mine.getAppKey())) {
                    app.setAppFilePath(mine.getAppFilePath());
                    // The flag is 1 only when the listed version is strictly newer. An equal or
                    // older version sets it back to 0.
                    app.setUpgrade(compareVersion(app.getAppVersion(), mine.getAppVersion()) > 0 ? 1 : 0);
                }
            }
        }
        return list;
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"): above 0 when the first
     * is newer, 0 when equal, below 0 when older. A null or empty version is the oldest.
     */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null || version1.length() == 0) {
            return (version2 == null || version2.length() == 0) ? 0 : -1;
        }
        if (version2 == null || version2.length() == 0) {
            return 1;
        }
        String[] a = version1.split("\\.");
        String[] b = version2.split("\\.");
        // Missing parts count as 0, so "1.0" equals "1" and "1.0.1" is newer than "1".
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                // Only the sign matters. "1.10" against "1.9" gives 10 - 9 = 1.
                return x - y;
            }
        }
        return 0;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
