package com.alritro.meap.core.net.http.bigio.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载服务：每个地址一个 {@link NSMeapDownLoadThread}，断点记录在下载数据库中
 */
public class NSMeapDownLoadService extends Service {

    /**
     * Static, so one map is shared by every service instance and binding. All access locks on the
     * map itself.
     */
    private static final Map<String, NSMeapDownLoadThread> THREADS = new HashMap<String, NSMeapDownLoadThread>();

    /** 与界面交互的 Binder */
    public class DownloadBinder extends Binder {

        /**
         * When offline, the listener gets failure then stop, and no thread is created.
         */
        private boolean offline(String url, DataTransferThread.NSMeapOnStateChangeListener listener) {
            if (NSMeapNetWorkUtil.isNetworkConnected(getApplicationContext())) {
                return false;
            }
            NSMeapLogger.w("网络不可用");
            listener.onFailure(url, "网络不可用");
            listener.onStop(url);
            return true;
        }

        private void start(NSMeapDownLoadThread thread) {
            synchronized (THREADS) {
                // A new download for the same URL stops the running one first. At most one thread
                // is kept per URL.
                NSMeapDownLoadThread old = THREADS.remove(thread.getDowloadUrl());
                if (old != null) {
                    old.stopDownLoad();
                }
                THREADS.put(thread.getDowloadUrl(), thread);
            }
            // Registered before it starts, so stopDownLoad can find it as soon as it runs.
            thread.start();
        }

        /**
         * 按地址下载到 targetPath 目录，断点记录放在 databasePath 目录（为空时用默认目录）
         */
        public void startDownLoadByUrl(String url, String targetPath, boolean isInstall,
                DataTransferThread.NSMeapOnStateChangeListener listener, String databasePath) {
            if (!offline(url, listener)) {
                start(new NSMeapDownLoadThread(NSMeapDownLoadService.this, url, targetPath, listener, isInstall, databasePath));
            }
        }

        /**
         * 按文件令牌从文件中心（ip 为其地址）下载，断点记录放在 databasePath 目录（为空时用默认目录）
         *
         * @return 下载地址，网络不可用时为 null
         */
        public String startDownLoadByFileToken(String fileToken, String ip, String targetPath, boolean isInstall,
                DataTransferThread.NSMeapOnStateChangeListener listener, String databasePath) {
            // The file token stands in as the url argument, so the listener receives the token
            // here.
            if (offline(fileToken, listener)) {
                return null;
            }
            NSMeapDownLoadThread thread = new NSMeapDownLoadThread(NSMeapDownLoadService.this, fileToken, ip, targetPath, listener, isInstall, databasePath);
            start(thread);
            // The URL is known only after the thread builds it from token and ip. It is the key
            // for stopDownLoad and cancel.
            return thread.getDowloadUrl();
        }

        public void stopDownLoad(String url) {
            synchronized (THREADS) {
                NSMeapDownLoadThread thread = THREADS.remove(url);
                if (thread != null) {
                    thread.stopDownLoad();
                }
            }
        }

        public void stopAllDownLoad() {
            synchronized (THREADS) {
                for (NSMeapDownLoadThread thread : THREADS.values()) {
                    thread.stopDownLoad();
                }
                // Cleared after every thread is told to stop, so the map never holds stopped
                // threads.
                THREADS.clear();
            }
        }

        /** 取消下载并删除断点记录（dbPath 为记录所在目录） */
        public void cancel(Context context, String dbPath, String url) {
            // The running thread is stopped before its record is deleted. dbPath should match the
            // databasePath given at start.
            stopDownLoad(url);
            NSMeapDownloadHelper.getInstance(context, dbPath).deleteDownLoadBeanByUrl(url);
        }
    }

    private final DownloadBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding stops every download in the shared map, including ones started through other
        // bindings.
        binder.stopAllDownLoad();
        return super.onUnbind(intent);
    }
}
