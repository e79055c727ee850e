/*
 * Validates, parses, stores and looks up light-app configurations by wrapping one
 * NSMeapLightAppDao in a shared manager. getManager keeps one instance for each database directory
 * and builds a new one when the directory changes. The lookup methods catch DbException and return
 * null, so callers must treat null as a failed query. isPermission relies on the permission-map
 * overload of findByAppKey. After close, the next getManager call builds a new manager.
 */
package com.alritro.light.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.DbException;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.light.model.NSMeapPermission;
import com.alritro.light.model.NSMeapPush;
import com.alritro.light.model.dao.NSMeapLightAppDao;
import com.alritro.light.path.PullAppMainXmlParser;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.plugin.error.ErrorMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * desc   : 轻应用数据配置转换器
 */
public class NSMeapRMADEAppManager {

    /**
     * The shared instance, replaced when the database directory changes or after close.
     */
    private static NSMeapRMADEAppManager manager;

    public NSMeapLightAppDao mDao;

    private PullAppMainXmlParser mParser = new PullAppMainXmlParser();

    /**
     * The directory the current instance was built for; while it is null or empty, no reset check
     * happens.
     */
    private static String dbPath;

    /**
     * On the first call dbPath is null, so the instance is built and the path recorded. Later, if
     * getLightAppPath returns a different directory, the old instance is dropped without being
     * closed, and a new one is built for the new path.
     */
    public static final NSMeapRMADEAppManager getManager(Context mcontext) {
        String tempPath = NSMeapLightAppDao.getLightAppPath(mcontext);
        if (!TextUtils.isEmpty(dbPath) && !dbPath.equals(tempPath)) {
            manager = null;
        }
        if (manager == null) {
            dbPath = tempPath;
            manager = new NSMeapRMADEAppManager(mcontext);
        }
        return manager;
    }

    private NSMeapRMADEAppManager(Context mcontext) {
        mDao = new NSMeapLightAppDao(mcontext);
    }

    /**
     * 是否有效轻应用总配置文件定义 和 版本是否支持判断
     * 
     * @param mainApp
     * @return
     */
    public ErrorMessage isLightApp(NSMeapLightApp mainApp) {
        // The checks run in order (app ID, then entry URL, then minimum version) and the first
        // failure is returned; mainApp must not be null. Code 1 means invalid and code 0 means
        // valid.
        if (TextUtils.isEmpty(mainApp.getAppID())) {
            return new ErrorMessage(1, "应用标识为空");
        } else if (TextUtils.isEmpty(mainApp.getMainUrl())) {
            return new ErrorMessage(1, "应用入口为空");
        } else if (8 < mainApp.getMinSdkVersion()) {
            return new ErrorMessage(1, "版本不支持");
        }
        return new ErrorMessage(0, "合法应用");
    }

    /**
     * 将轻应用配置文件插入缓存数据库
     * 
     * @param mainApp
     */
    public void saveLightApp(NSMeapLightApp mainApp) {
        // The outcome is only logged, so the caller gets no signal that the insert failed.
        boolean isSave = mDao.insterOrUpdate(mainApp);
        NSMeapLogger.e("添加成功NSMeapLightApp---------------" + isSave);
    }

    /**
     * 解析轻应用配置文件
     * 
     * @param sourcePath
     * @return
     * @throws Exception
     */
    public NSMeapLightApp parse(String sourcePath) throws Exception {
        // A missing file throws FileNotFoundException, which propagates to the caller.
        InputStream inputStream = new FileInputStream(new File(sourcePath));
        return mParser.getLightApp(inputStream);
    }

    /**
     * 根据action匹配轻应用配置文件
     * 
     * @param action
     * @return
     */
    public List<NSMeapLightApp> findByAction(String action) {
        // Returns null when the query throws, but an empty list when nothing matches, because the
        // DAO always builds a list.
        List<NSMeapLightApp> apps = null;
        try {
            apps = mDao.findLightAppAction(action);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * 根据应用名匹配轻应用配置文件
     * 
     * @param appKey
     * @return
     */
    public NSMeapLightApp findByAppKey(String appKey) {
        // Returns null both when no row has this key and when the query fails.
        NSMeapLightApp mainApp = null;
        try {
            mainApp = mDao.findLightAppBean(appKey);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mainApp;
    }

    /**
     * 查询轻应用的权限列表
     * 
     * @param mainApp
     * @return
     */
    public Map<String, NSMeapPermission> findByAppKey(NSMeapLightApp mainApp) {
        // Gives a map keyed by permission name; it is null only on a database error.
        Map<String, NSMeapPermission> map = null;
        try {
            map = mDao.findLightAppPermission(mainApp);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 查询轻应用的Push配置列表
     * 
     * @param mainApp
     * @return
     */
    public List<NSMeapPush> findPushByAppKey(NSMeapLightApp mainApp) {
        List<NSMeapPush> pushes = null;
        try {
            pushes = mDao.findLightAppPush(mainApp);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return pushes;
    }

    /**
     * These keys are compared against the keys of the granted-permission map in isPermission.
     */
    public static final String USER_BASE_PERMISSON = "LIGHT_USER_BASE";// 基础权限 单独配置

    public static final String USER_CAMERA_PERMISSON = "LIGHT_USER_CAMERA";// 相机权限

    public static final String USER_PIC_PERMISSON = "LIGHT_USER_PIC";// 图片权限

    public static final String USER_READ_PERMISSON = "LIGHT_USER_READ";// 读权限

    public static final String USER_WRIT_PERMISSON = "LIGHT_USER_WRIT";// 写权限

    public static final String USER_SMS_PERMISSON = "LIGHT_USER_SMS";// 短信权限

    public static final String USER_LOCATION_PERMISSON = "LIGHT_USER_LOCATION";// 定位

    public static final String USER_CONTACTS_PERMISSON = "LIGHT_USER_CONTACTS";// 联系人

    public static final String USER_FILE_UPLOAD_PERMISSON = "LIGHT_USER_FILE_UPLOAD";// 文件上传

    public static final String USER_FILE_DOWLOAD_PERMISSON = "LIGHT_USER_FILE_DOWLOAD";// 文件下载

    public static final String USER_PHONE_PERMISSON = "LIGHT_USER_PHONE";// 电话

    public static final String USER_BATTERTY_PERMISSON = "LIGHT_USER_BATTERTY";// 电池

    public static final String USER_NET_PERMISSON = "LIGHT_USER_NETWORK";// 网络

    public static final String USER_MESSSAGE_PERMISSON = "LIGHT_USER_MESSAGE";// 信息

    public static final String USER_LOCK_PERMISSON = "LIGHT_USER_LOCK";// 密码

    public static final String USER_SENSOR_PERMISSON = "LIGHT_USER_SENSOR";// 传感器

    public static final String USER_SCAN_PERMISSON = "LIGHT_USER_SCAN";// 扫描

    public static final String USER_DEVICE_PERMISSON = "LIGHT_USER_DEVICE";// 重启/关机/灭屏/硬件信息/截屏

    public static final String USER_DOCUMENT_PERMISSON = "LIGHT_USER_DOCUMENT";// 文档

    public static final String USER_MARKET_PERMISSON = "LIGHT_USER_MARKET";// 应用市场

    public static final String USER_WIFI_PERMISSON = "LIGHT_USER_WIFI";// WIFI

    /**
     * An app holding this key passes every permission check.
     */
    private static final String defaultPermisson = "LIGHT_USER_ALL";// 默认全部权限

    /**
     * 验证轻应用是否满足权限
     * 
     * @param requestPermisson
     * @param mainApp
     * @return
     */
    public boolean isPermission(String[] requestPermisson, NSMeapLightApp mainApp) {
        // For example, request {LIGHT_USER_CAMERA, ""} against granted {LIGHT_USER_CAMERA} returns
        // true, because the empty entry is skipped. An empty or null request returns true even
        // when mainApp is null.
        if (requestPermisson == null || requestPermisson.length == 0) {
            return true;
        }
        if (mainApp == null) {
            return false;
        }
        Map<String, NSMeapPermission> granted = findByAppKey(mainApp);
        // Null here means the permission query failed, which is treated as a denial.
        if (granted == null) {
            return false;
        }
        if (granted.containsKey(defaultPermisson)) {
            return true;
        }
        for (String permission : requestPermisson) {
            if (TextUtils.isEmpty(permission)) {
                continue;
            }
            // One missing permission fails the whole request. With an empty granted map, the first
            // non-empty request entry returns false.
            if (!granted.containsKey(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 关闭资源
     */
    public void close() {
        // Sets mDao to null, so this instance must not be used after close; call getManager again
        // instead.
        if (manager != null) {
            mDao.close();
            mDao = null;
            manager = null;
        }
    }

}
