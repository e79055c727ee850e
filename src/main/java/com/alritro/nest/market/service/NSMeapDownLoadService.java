/*
 * Runs app downloads as an Android Service and processes each file once it finishes. Callers start
 * a download either through an Intent to onStartCommand or through the DownloadBinder returned by
 * onBind, and both paths end in startDownLoadByUrl. That method registers a NSMeapDownLoadThread
 * in NSMeapDownloadThreadManager.mDownLoadThreads, keyed by URL, and queues it on smartExecutor.
 * The thread reports back through the binder's single listener, which records state in
 * NSMeapDownloadThreadManager, installs or caches the AppBean according to its technology type,
 * and then forwards the event to the per-URL listeners that callers registered.
 */
package com.alritro.nest.market.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread.NSMeapOnStateChangeListener;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.go.SmartExecutor;
import com.alritro.nest.market.activity.MarketAppSettingsActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.utils.FileOperator;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.plugin.error.ErrorMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NSMeapDownLoadService extends Service {

    /** Binder */
    private DownloadBinder myBinder;
    /** 下载任务列表 */
    private Map<String, NSMeapDownloadBean> downLoadBeans = new HashMap<String, NSMeapDownloadBean>();

    /**
     * Created in onCreate and used for every download thread; stopDownLoad also uses it to drop
     * tasks that are still queued.
     */
    private SmartExecutor smartExecutor;
    /**
     * Message what value that routes an AppBean to MarketAppSettingsActivity.unLegalApp in
     * mHandler.
     */
    private final int tosTag = 1000;
    /**
     * Built without a Looper argument, so it binds to the thread that creates the service. The
     * download listener, whichever thread calls it, sends rejected AppBeans here so that
     * unLegalApp runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case tosTag:
                    AppBean appBean = (AppBean) msg.obj;
                    MarketAppSettingsActivity.unLegalApp(NSMeapDownLoadService.this, appBean);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        NSMeapLogger.d("NSmeap down service  DownloadBinder!");
        // The binder is created once and reused, so every bound client gets the same instance and
        // shares its listener maps and appBeans.
        if (myBinder == null) {
            myBinder = new DownloadBinder();
        }
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        NSMeapLogger.d("NSmeap down service  Unbind!");
        // Android calls onUnbind once all clients have unbound, so every registered download
        // thread is stopped at that point.
        myBinder.stopAllDownLoad();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The executor must exist before any call to startDownLoadByUrl, which hands threads to
        // it.
        smartExecutor = new SmartExecutor(1, 160);
        // The binder is created here as well, so onStartCommand can start downloads even if no
        // client has bound yet.
        if (myBinder == null) {
            myBinder = new DownloadBinder();
        }
        NSMeapLogger.d("download service onCreate  initDownLoadBean");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (myBinder != null && intent != null) {
            // 获得url
            String url = intent.getStringExtra(ServiceUIGuard.URL);
            String targetFilePath = intent.getStringExtra(ServiceUIGuard.TARGETFILEPATH);
            AppBean appBean = (AppBean) intent.getSerializableExtra(ServiceUIGuard.APPBEAN);
            // All three extras are required. For example, an Intent with a URL and an AppBean but
            // an empty target path is ignored. A valid Intent always starts with isInstall set to
            // true.
            if (url != null && !TextUtils.isEmpty(targetFilePath) && appBean != null) {
                myBinder.startDownLoadByUrl(url, targetFilePath, true, appBean);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NSMeapLogger.e("download service ondestroy");
        // Stops all threads still in the shared registry and clears it, so none of them stays
        // registered after the service is gone.
        myBinder.stopAllDownLoad();
    }

    /**
     * Client-facing API of the service. It owns the per-URL listener maps and the AppBeans waiting
     * for their downloads, and it wraps every download in one shared listener that updates state
     * before notifying clients.
     */
    public class DownloadBinder extends Binder {

        /**
         * Second per-URL listener map, filled by addAdapterNSMeapOnStateChangeListener. It is
         * created lazily, so it stays null until the first registration, and every callback checks
         * for null.
         */
        Map<String, NSMeapOnStateChangeListener> adaderListeners;
        Map<String, NSMeapOnStateChangeListener> listeners;
        /**
         * AppBean for each URL whose download is in progress. It is filled by startDownLoadByUrl
         * and emptied in onSuccess, so onSuccess can tell which app the finished file belongs to.
         */
        private Map<String, AppBean> appBeans = new HashMap<String, AppBean>();
        /**
         * Single listener passed to every NSMeapDownLoadThread. Each callback first writes the
         * state code or progress to NSMeapDownloadThreadManager, then calls listeners and then
         * adaderListeners for the same URL.
         */
        NSMeapOnStateChangeListener listener = new NSMeapOnStateChangeListener() {
            @Override
            public void onWaiting(String url) {
                NSMeapDownloadThreadManager.putState(url,
                        2);
                if (listeners != null && listeners.containsKey(url)) {
                    listeners.get(url).onWaiting(url);
                }
                if (adaderListeners != null && adaderListeners.containsKey(url)) {
                    adaderListeners.get(url).onWaiting(url);
                }
            }

            @Override
            public void onSuccess(String url, String filePath, String extra) {
                // The success state is recorded before any processing, so getState reports the
                // finished file path even if the install steps below reject the app.
                NSMeapDownloadThreadManager.putSuccessState(url,
                        filePath);
                AppBean mTempAppBean = appBeans.get(url);
                if (mTempAppBean != null) {
                    mTempAppBean.setAppFilePath(filePath);
                }

                if (checkSize(filePath, mTempAppBean)) {
                    // Technology type "3": the file is an archive. It is unpacked into a temporary
                    // folder named by appKey and installed only if that folder holds main.xml and
                    // the parsed app passes isLightApp.
                    if (mTempAppBean != null && "3".equals(mTempAppBean.getTechnologyType())) {
                        NSMeapLogger.e("light app is copying.....................");
                        AppBeanOperate.zipToPath(getApplicationContext(), mTempAppBean,
                                filePath);
                        if (AppInstalledUtil.isTempAppInstalled(NSMeapDownLoadService.this,
                                mTempAppBean.getAppKey(), "main.xml")) {
                            NSMeapRMADEAppManager appManger =
                                    NSMeapRMADEAppManager.getManager(NSMeapDownLoadService.this);
                            String parsePath = AppBeanOperate
                                    .getTempFilePath(NSMeapDownLoadService.this,
                                    mTempAppBean.getAppKey())
                                    + "main.xml";
                            String toFilePath = AppBeanOperate.getFilePath(
                                    NSMeapDownLoadService.this, mTempAppBean.getAppKey());
                            String sourceFilePath = AppBeanOperate.getTempFilePathWithOut(
                                    NSMeapDownLoadService.this, mTempAppBean.getAppKey());
                            NSMeapLightApp app = new NSMeapLightApp();
                            // A parse failure, an isLightApp refusal and a missing main.xml all
                            // send the same tosTag message, so the user is told about the rejected
                            // app in each case.
                            try {
                                app = appManger.parse(parsePath);
                                ErrorMessage message = appManger.isLightApp(app);
                                if (message.isTrue()) {
                                    appManger.saveLightApp(app);
                                    // The existing install path is deleted before copyDir, so the
                                    // new copy replaces the old app rather than merging with it.
                                    // The temporary copy is deleted only after the cache is saved.
                                    FileSafeDelete.deleteFile(new File(toFilePath));
                                    FileOperator.copyDir(sourceFilePath, toFilePath);
                                    AppBeanOperate.saveCache(getApplicationContext(), mTempAppBean);
                                    FileSafeDelete.deleteFile(new File(sourceFilePath));
                                } else {
                                    Message checkmessage = mHandler.obtainMessage();
                                    checkmessage.what = tosTag;
                                    checkmessage.obj = mTempAppBean;
                                    mHandler.sendMessage(checkmessage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message checkmessage = mHandler.obtainMessage();
                                checkmessage.what = tosTag;
                                checkmessage.obj = mTempAppBean;
                                mHandler.sendMessage(checkmessage);
                            }
                        } else {
                            Message checkmessage = mHandler.obtainMessage();
                            checkmessage.what = tosTag;
                            checkmessage.obj = mTempAppBean;
                            mHandler.sendMessage(checkmessage);
                        }

                        // Whatever the install result, the download record and the downloaded file
                        // are removed, so a type "3" package is never kept after processing.
                        String apkPath =
                                FilePathUtil.getDefaultDataBasePath(getApplicationContext());
                        NSMeapDownloadHelper.getInstance(getApplicationContext(), apkPath)
                                .deleteDownLoadBeanByUrl(mTempAppBean.getAppUrl(),
                                null);
                        File file = new File(filePath);
                        if (file.exists()) {
                            FileSafeDelete.deleteFile(file);
                        }
                    } else if (mTempAppBean != null && "4".equals(mTempAppBean.getTechnologyType())) {
                        if (!TextUtils.isEmpty(filePath)) {
                            NSMeapRMADEAppManager appManger =
                                    NSMeapRMADEAppManager.getManager(NSMeapDownLoadService.this);
                            String parsePath = filePath;
                            NSMeapLightApp app = new NSMeapLightApp();
                            try {
                                app = appManger.parse(parsePath);
                                ErrorMessage message = appManger.isLightApp(app);
                                if (message.isTrue()) {
                                    appManger.saveLightApp(app);
                                    mTempAppBean.setAppKey(app.getAppID());
                                    mTempAppBean.setAppName(app.getName());
                                    mTempAppBean.setAppLogoFileUrl(app.getIcon());
                                    AppBeanOperate.saveCache(getApplicationContext(), mTempAppBean);
                                } else {
                                    Message checkmessage = mHandler.obtainMessage();
                                    checkmessage.what = tosTag;
                                    checkmessage.obj = mTempAppBean;
                                    mHandler.sendMessage(checkmessage);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Message checkmessage = mHandler.obtainMessage();
                                checkmessage.what = tosTag;
                                checkmessage.obj = mTempAppBean;
                                mHandler.sendMessage(checkmessage);
                            }

                        } else {
                            Message checkmessage = mHandler.obtainMessage();
                            checkmessage.what = tosTag;
                            checkmessage.obj = mTempAppBean;
                            mHandler.sendMessage(checkmessage);
                        }

                        String apkPath =
                                FilePathUtil.getDefaultDataBasePath(getApplicationContext());
                        // This branch removes the download record by the callback URL, whereas
                        // type "3" removes it by the AppBean's getAppUrl.
                        NSMeapDownloadHelper.getInstance(getApplicationContext(), apkPath)
                                .deleteDownLoadBeanByUrl(url,
                                        null);
                        File file = new File(filePath);
                        if (file.exists()) {
                            FileSafeDelete.deleteFile(file);
                        }
                    } else {
                        // Any other technology type keeps the downloaded file and only caches the
                        // AppBean, whose file path was set above.
                        AppBeanOperate.saveCache(getApplicationContext(), mTempAppBean);
                    }
                    // Cleanup and notification happen only after the install steps, so registered
                    // listeners see onSuccess once the app is already saved or rejected.
                    if (appBeans.containsKey(url)) {
                        appBeans.remove(url);
                    }
                    if (listeners != null && listeners.containsKey(url)) {
                        listeners.get(url).onSuccess(url, filePath, extra);
                    }
                    if (adaderListeners != null && adaderListeners.containsKey(url)) {
                        adaderListeners.get(url).onSuccess(url, filePath, extra);
                    }
                    // Removing the thread from the registry lets the same URL be downloaded again,
                    // and isDowload turns false once nothing else is running.
                    if (NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
                        NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
                    }
                } else {
                    // When the size check fails and the path is not empty, the partial file and
                    // its record are deleted and the download restarts with isInstall false,
                    // keeping the same AppBean.
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            FileSafeDelete.deleteFile(file);
                        }
                        NSMeapDownloadHelper.getInstance(NSMeapDownLoadService.this,
                                FilePathUtil.getDefaultDataBasePath(getApplicationContext()))
                                .deleteDownLoadBeanByUrl(url,
                                null);

                        startDownLoadByUrl(url, filePath, false, mTempAppBean);
                    }
                }
            }

            @Override
            public void onStop(String url) {
                // A stop writes state code 5 and takes the URL out of the thread registry, so a
                // later startDownLoadByUrl can create a new thread for it.
                NSMeapDownloadThreadManager.putState(url,
                        5);
                if (listeners != null && listeners.containsKey(url)) {
                    listeners.get(url).onStop(url);
                }
                if (adaderListeners != null && adaderListeners.containsKey(url)) {
                    adaderListeners.get(url).onStop(url);
                }
                if (NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
                    NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
                }
            }

            @Override
            public void onStart(String url, String filePath) {
                NSMeapDownloadThreadManager.putState(url,
                        2);
                if (listeners != null && listeners.containsKey(url)) {
                    listeners.get(url).onStart(url, filePath);
                }
                if (adaderListeners != null && adaderListeners.containsKey(url)) {
                    adaderListeners.get(url).onStart(url, filePath);
                }
            }

            @Override
            public void onLoading(String url, int total, int progress, int extra) {
                NSMeapDownloadThreadManager.putProgressState(url,
                        progress, total);
                if (listeners != null && listeners.containsKey(url)) {
                    listeners.get(url).onLoading(url, total, progress, extra);
                }
                if (adaderListeners != null && adaderListeners.containsKey(url)) {
                    adaderListeners.get(url).onLoading(url, total, progress, extra);
                }
            }

            @Override
            public void onFailure(String url, String reason) {
                // A failure writes state code 1 and takes the URL out of the registry but keeps
                // its entry in appBeans. A retry through startDownLoadByUrl overwrites that entry.
                NSMeapDownloadThreadManager.putState(url,
                        1);
                if (listeners != null && listeners.containsKey(url)) {
                    listeners.get(url).onFailure(url, reason);
                }
                if (adaderListeners != null && adaderListeners.containsKey(url)) {
                    adaderListeners.get(url).onFailure(url, reason);
                }
                if (NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
                    NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
                }
            }
        };

        /**
         * One listener per URL: registering again for the same URL replaces the earlier one, and a
         * null listener is ignored without removing the existing entry.
         */
        public void addAdapterNSMeapOnStateChangeListener(String url,
                NSMeapOnStateChangeListener listener) {
            if (adaderListeners == null) {
                adaderListeners = new HashMap<String, NSMeapOnStateChangeListener>();
            }
            if (listener != null) {
                adaderListeners.put(url, listener);
            }
        }

        public void addNSMeapOnStateChangeListener(String url, NSMeapOnStateChangeListener listener) {
            if (listeners == null) {
                listeners = new HashMap<String, NSMeapOnStateChangeListener>();
            }
            if (listener != null) {
                listeners.put(url, listener);
            }
        }

        /**
         * Returns the entry for url in downLoadBeans, or null if there is none.
         */
        public NSMeapDownloadBean getDownLoadBean(String url) {
            return downLoadBeans.get(url);
        }

        public void startDownLoadByUrl(String url, String targetFilepath, boolean isInstall,
                AppBean appBean) {
            // With no network, no thread is created and the AppBean is not stored. The shared
            // listener still reports onFailure and then onStop, so the recorded state ends at code
            // 5 and clients receive both callbacks.
            if (!NSMeapNetWorkUtil.isNetworkConnected(getApplicationContext())) {
                NSMeapLogger.w("网络不可用");
                listener.onFailure(url, "网络不可用");
                listener.onStop(url);
            } else {
                // Only one thread per URL. A repeated call while that URL is registered starts
                // nothing new but still replaces the stored AppBean below.
                if (!NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
                    NSMeapDownLoadThread downThread =
                            new NSMeapDownLoadThread(NSMeapDownLoadService.this, url,
                                    targetFilepath, listener, true, null);

                    NSMeapDownloadThreadManager.mDownLoadThreads.put(url,
                            downThread);
                    NSMeapLogger.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads add  url:"
                            + url);
                    // The state is updated with code 0 before the thread is queued, so a caller
                    // can see the request even before the executor runs it.
                    downThread.onStateUpdate(0,
                            null);

                    // 采用线程池执行
                    smartExecutor.execute(downThread);
                }
                appBeans.put(url, appBean);
            }
        }

        /**
         * 停止下载
         */
        public void stopDownLoad(String url) {
            // Does nothing when no thread is registered for url.
            NSMeapDownLoadThread stopThread =
                    NSMeapDownloadThreadManager.mDownLoadThreads.get(url);

            if (stopThread != null) {
                NSMeapLogger.d("not null");
                stopThread.stopDownLoad();
                // Besides signalling the thread to stop, this removes it from the executor queue
                // in case it has not started yet. The state is then set to code 5 directly,
                // without calling onStop on the listeners.
                smartExecutor.cancelWaitingTask(stopThread);
                NSMeapDownloadThreadManager.mDownLoadThreads
                        .remove(url);
                NSMeapDownloadThreadManager.putState(url,
                        5);
            }
        }

        /**
         * 停止所有的任务,退出service时调用
         */
        public void stopAllDownLoad() {
            // Unlike stopDownLoad, this only signals each thread and clears the registry. It does
            // not cancel queued executor tasks, update stored states or notify listeners.
            Set<?> keyset = NSMeapDownloadThreadManager.mDownLoadThreads.keySet();
            Iterator<?> it = keyset.iterator();
            while (it.hasNext()) {
                String keyUrl = (String) it.next();
                NSMeapDownLoadThread dbT = NSMeapDownloadThreadManager.mDownLoadThreads
                        .get(keyUrl);
                dbT.stopDownLoad();
                NSMeapLogger
                        .d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads stop  url:" +
                                keyUrl);
            }
            NSMeapDownloadThreadManager.mDownLoadThreads.clear();
        }

        /**
         * 返回true表示当前有下载
         */
        public boolean isDowload() {
            // True while any URL is still in the shared thread registry, including downloads that
            // are queued but not yet running.
            if (NSMeapDownloadThreadManager.mDownLoadThreads.size() > 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * 删除下载
         */
        public void deleteDownLoad(String url) {
            // stopDownLoad already removes the URL when a thread is registered, so the second
            // remove has an effect only when none was registered.
            stopDownLoad(url);
            NSMeapDownloadThreadManager.mDownLoadThreads
                    .remove(url);
        }

        // 不校验文件大小，始终视为完整
        private boolean checkSize(String url, AppBean appBean) {
            return true;
        }

    }

}
