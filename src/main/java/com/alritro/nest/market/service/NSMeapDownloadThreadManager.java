/*
 * Holds process-wide download data in two static maps keyed by URL: mDownLoadThreads records the
 * thread that owns each active download, and stateMaps caches an NSMeapDownloadBean describing
 * each URL's progress. The service's listener writes state here on every callback, and callers
 * read it through getState, which falls back to the download database the first time a URL is
 * asked for.
 */
package com.alritro.nest.market.service;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadCommon;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NSMeapDownloadThreadManager {

    /**
     * Public and mutated directly by NSMeapDownLoadService. Holding a key means a download for
     * that URL is queued or running.
     */
    public static Map<String, NSMeapDownLoadThread> mDownLoadThreads =
            new HashMap<String, NSMeapDownLoadThread>();
    private static Map<String, NSMeapDownloadBean> stateMaps =
            new HashMap<String, NSMeapDownloadBean>();

    /**
     * Returns null for a null or empty url. Otherwise it looks up stateMaps, then the database
     * bean (with its URL reset to url), and finally a new bean with state code 1. The result is
     * cached, so later calls return the same object and ignore the database.
     */
    public static NSMeapDownloadBean getState(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (stateMaps.containsKey(url)) {
            return stateMaps.get(url);
        }
        NSMeapDownloadBean downloadBean = null;
        NSMeapDownloadBean dbBean =
                NSMeapDownloadHelper.getInstance(context,
                        FilePathUtil.getDefaultDataBasePath(context)).getDownLoadBeanByUrl(url);
        if (dbBean != null) {
            downloadBean = dbBean;
            downloadBean.setUrl(url);
        } else {
            downloadBean = new NSMeapDownloadBean();
            downloadBean.setUrl(url);
            downloadBean.setState(1);
        }
        stateMaps.put(url, downloadBean);

        return downloadBean;
    }

    public static void putState(String url, NSMeapDownloadBean bean) {
        if (!TextUtils.isEmpty(url) && bean != null) {
            stateMaps.put(url, bean);
        }
    }

    /**
     * Changes only the state of an existing bean and leaves its progress and path as they are. An
     * unknown URL gets a new bean that holds only the URL and the state.
     */
    public static void putState(String url, int state) {
        if (stateMaps.containsKey(url)) {
            stateMaps.get(url).setState(state);
        } else {
            NSMeapDownloadBean bean = new NSMeapDownloadBean();
            bean.setState(state);
            bean.setUrl(url);
            stateMaps.put(url, bean);
        }
    }

    /**
     * Always marks the URL as downloading. Callers pass progress before total; the service does
     * this from onLoading's (total, progress) arguments.
     */
    public static void putProgressState(String url, int progress, int total) {
        if (stateMaps.containsKey(url)) {
            stateMaps.get(url).setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
            stateMaps.get(url).setAllSize(total);
            stateMaps.get(url).setProgress(progress);
        } else {
            NSMeapDownloadBean bean = new NSMeapDownloadBean();
            bean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
            bean.setUrl(url);
            bean.setAllSize(total);
            bean.setProgress(progress);
            stateMaps.put(url, bean);
        }
    }

    /**
     * Stores the saved file path together with the OK state, so a getState call after success can
     * find the file.
     */
    public static void putSuccessState(String url, String filePath) {
        if (stateMaps.containsKey(url)) {
            stateMaps.get(url).setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_OK);
            stateMaps.get(url).setSavePath(filePath);
        } else {
            NSMeapDownloadBean bean = new NSMeapDownloadBean();
            bean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_OK);
            bean.setUrl(url);
            bean.setSavePath(filePath);
            stateMaps.put(url, bean);
        }
    }

    /**
     * 停止所有的任务
     */
    public static void stopAllDownloadThread() {
        // Signals every registered thread and then clears the map. The clear comes after the loop,
        // so every entry is reached before the map is emptied.
        Set<?> keyset = mDownLoadThreads.keySet();
        Iterator<?> iterator = keyset.iterator();
        while (iterator.hasNext()) {
            String keyUrl = (String) iterator.next();
            NSMeapDownLoadThread dbT = mDownLoadThreads.get(keyUrl);
            dbT.stopDownLoad();
            NSMeapLogger.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads stop  url:" + keyUrl);
        }
        mDownLoadThreads.clear();
    }

}
