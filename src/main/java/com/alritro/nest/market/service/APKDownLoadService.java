/*
 * Runs APK downloads in a background service and mirrors their progress in a single custom
 * notification with one action button. A start request carries the url and target path as intent
 * extras. The service remembers them, posts the notification and asks its DownloadBinder to start
 * one download thread per url, registered in APKDownThreadManager. The thread reports back through
 * the binder's listener, which updates the shared RemoteViews and status; on success it deletes
 * the stored download record and opens the package installer. The notification button sends a
 * broadcast that this service's receiver turns into pause, resume or dismiss, depending on status.
 */
package com.alritro.nest.market.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.park.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class APKDownLoadService extends Service {
    private NotificationManager notificationManager;

    /**
     * Built once per showNotificationProgress call and then changed in place by every later
     * update. That call must come before updateNotification, downloadFail or downloadSuccess,
     * because those only edit these views and re-post notification.
     */
    private RemoteViews mRemoteViews;

    private DownloadBinder myBinder;

    private Notification notification;

    private final int REQUEST_CODE_BROADCAST = 1;

    private MyBroadcastReceiver myBroadcastReceiver;

    private final String BROADCAST_ACTION_CLICK = "servicetask";

    /**
     * One fixed id, so every notify replaces the same notification and every cancel removes it,
     * whichever url triggered it.
     */
    private final int NOTIFICATION_ID = 1;

    private enum Status {
        DOWNLOADING, PAUSE, FAIL, SUCCESS
    }

    /**
     * Drives what the notification button does in MyBroadcastReceiver. The listener callbacks and
     * the receiver both write it.
     */
    private Status status = Status.DOWNLOADING;
    /**
     * Kept from the last start intent so that a retry from the notification can restart the same
     * download without a new intent.
     */
    String url = "";
    String targetFilePath = "";

    @Override
    public IBinder onBind(Intent intent) {
        NSMeapLogger.d("NSmeap down service  DownloadBinder!");
        // onBind and onCreate both create the binder lazily, so bound clients and start commands
        // share one instance and one listener.
        if (myBinder == null) {
            myBinder = new DownloadBinder();
        }
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        NSMeapLogger.d("NSmeap down service  Unbind!");
        // Unbinding stops every registered download, not only those started by the client that
        // unbinds.
        myBinder.stopAllDownLoad();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (myBinder == null) {
            myBinder = new DownloadBinder();
        }
        registerBroadCast();
        NSMeapLogger.d("download service onCreate  initDownLoadBean");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (myBinder != null) {
            // A service restarted under the default start mode can receive a null intent; this
            // check makes such a restart do nothing.
            if (intent != null) {
                url = intent.getStringExtra("url");
                targetFilePath = intent.getStringExtra("targetFilepath");

                // The notification is posted before the extras are checked, so a start intent
                // without a url or path still shows it, but no download begins.
                showNotificationProgress(this);
                if (url != null && !TextUtils.isEmpty(targetFilePath)) {
                    myBinder.startDownLoadByUrl(url, targetFilePath);
                }
            }
        }
        // This returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NSMeapLogger.e("download service ondestroy");
        myBinder.stopAllDownLoad();
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

    private void registerBroadCast() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION_CLICK);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * 显示带进度条和取消按钮的下载通知
     *
     * @param context
     */
    public void showNotificationProgress(Context context) {

        NotificationCompat.Builder builderProgress = new NotificationCompat.Builder(context);
        builderProgress.setOngoing(true);

        builderProgress.setSmallIcon(R.mipmap.ic_launcher);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        mRemoteViews.setProgressBar(R.id.pb, 100, 0, false);
        mRemoteViews.setTextViewText(R.id.tv_message, "下载中...");

        mRemoteViews.setTextViewText(R.id.bt, "取消");
        mRemoteViews.setImageViewResource(R.id.iv, R.mipmap.ic_launcher);
        Intent intent = new Intent(BROADCAST_ACTION_CLICK);
        // The request code and the action together identify this PendingIntent, so each rebuild
        // reuses it rather than piling up new ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_BROADCAST,
                intent, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.bt, pendingIntent);
        builderProgress.setContent(mRemoteViews);
        builderProgress.setTicker("开始下载...");
        notification = builderProgress.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Any progress report puts status back to DOWNLOADING. Example: total 2097152, current 524288
     * gives 0.25 * 100 = 25, shown as "512k/2.0M" and "25%".
     */
    private void updateNotification(long total, long current) {
        status = Status.DOWNLOADING;

        mRemoteViews.setTextViewText(R.id.tv_size, formatSize(current) + "/" + formatSize(total));
        int result = Math.round((float) current / total * 100);
        mRemoteViews.setTextViewText(R.id.tv_progress, result + "%");
        mRemoteViews.setProgressBar(R.id.pb, 100, result, false);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void downloadFail() {
        status = Status.FAIL;
        mRemoteViews.setTextViewText(R.id.bt, "重试");
        mRemoteViews.setTextViewText(R.id.tv_message, "下载暂停");
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void downloadSuccess() {
        status = Status.SUCCESS;
        mRemoteViews.setTextViewText(R.id.bt, "完成");
        mRemoteViews.setTextViewText(R.id.tv_message, "下载完成");
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Picks the unit by thresholds: 1048576 bytes and above use MB with two decimals, 1024 and
     * above use whole KB, anything smaller stays in bytes. For example, 500 gives "500b" and
     * 524288 gives "512k".
     */
    private String formatSize(long size) {
        String s = "";
        if (size >= 1024 * 1024) {
            s = byteToMB(size) + "M";
        }
        else if (size >= 1024) {
            s = byteToKB(size) + "k";
        }
        else {
            s = size + "b";
        }
        return s;
    }

    /**
     * Rounds to hundredths by scaling by 100, rounding and dividing back. For example, 1234567
     * bytes is about 1.1774 MB, which becomes 117.74, then 118, then 1.18.
     */
    private float byteToMB(long bt) {
        float result = (float) bt / 1024 / 1024;
        float hundredths = Math.round(result * 100);
        return hundredths / 100;
    }

    private int byteToKB(long bt) {
        return Math.round(bt / 1024);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The notification button works as a small state machine. While downloading it pauses
            // by stopping all threads. After success it only dismisses. After a pause or failure
            // it restarts the last remembered url and path, and resets the labels to the
            // downloading state.
            if (intent.getAction().equals(BROADCAST_ACTION_CLICK)) {
                switch (status) {
                    case DOWNLOADING:
                        mRemoteViews.setTextViewText(R.id.bt, "下载");
                        mRemoteViews.setTextViewText(R.id.tv_message, "暂停中...");
                        status = Status.PAUSE;
                        myBinder.stopAllDownLoad();
                        // Pausing also removes the notification, so the pause labels set just
                        // above are not shown.
                        notificationManager.cancel(NOTIFICATION_ID);
                        break;

                    case SUCCESS:
                        notificationManager.cancel(NOTIFICATION_ID);
                        break;
                    case PAUSE:
                    case FAIL:
                        if (url != null && !TextUtils.isEmpty(targetFilePath)) {
                            myBinder.startDownLoadByUrl(url, targetFilePath);
                        }
                        mRemoteViews.setTextViewText(R.id.bt, "取消");

                        mRemoteViews.setTextViewText(R.id.tv_message, "下载中...");
                        status = Status.DOWNLOADING;
                        notificationManager.notify(NOTIFICATION_ID, notification);
                        break;
                }
            }
        }
    }

    // 用来监听下载
    public class DownloadBinder extends Binder {

        /**
         * Callbacks from the download thread. States where the download is active record the url
         * as running. Stop and failure clear the state and remove the notification.
         */
        DataTransferThread.NSMeapOnStateChangeListener listener = new DataTransferThread.NSMeapOnStateChangeListener() {

            @Override
            public void onWaiting(String url) {
                APKDownThreadManager.putState(url, APKDownThreadManager.IS_RUNING);
            }

            @Override
            public void onSuccess(String url, String localPath, String saveName) {

                APKDownThreadManager.removeState(url);
                String dbPath = FilePathUtil.getDefaultDataBasePath(APKDownLoadService.this);
                // Once the file is complete, the stored progress record for this url is deleted
                // from the default database, so it will not be taken for an unfinished download.
                NSMeapDownloadHelper.getInstance(APKDownLoadService.this, dbPath)
                        .deleteDownLoadBeanByUrl(url, null);

                downloadSuccess();
                // 下载成功
                promptInstall(APKDownLoadService.this, Uri.parse("file://" + localPath));
            }

            @Override
            public void onStop(String url) {
                APKDownThreadManager.removeState(url);
                notificationManager.cancel(NOTIFICATION_ID);
            }

            @Override
            public void onStart(String url, String saveName) {
                APKDownThreadManager.putState(url, APKDownThreadManager.IS_RUNING);
                status = Status.DOWNLOADING;
                // Renders the starting state as "0b/100b" and "0%" before any real size is known.
                updateNotification(100, 0);
            }

            @Override
            public void onLoading(String url, int totalSize, int loadSize, int state) {
                APKDownThreadManager.putState(url, APKDownThreadManager.IS_RUNING);
                updateNotification(totalSize, loadSize);

            }

            @Override
            public void onFailure(String url, String reason) {
                APKDownThreadManager.removeState(url);
                notificationManager.cancel(NOTIFICATION_ID);
            }
        };

        /**
         * 根据url，开始线程下载
         *
         */
        public void startDownLoadByUrl(String url, String targetFilepath) {
        	final Context context = APKDownLoadService.this.getApplicationContext();
            if (NSMeapNetWorkUtil.isNetworkConnected(context)) {
                // A url that already has a registered thread is ignored, so a repeated start or
                // retry does not run two downloads of the same file.
                if (!APKDownThreadManager.mDownLoadThreads.containsKey(url)) {
                    NSMeapDownLoadThread downT = new NSMeapDownLoadThread(
                    		APKDownLoadService.this,
                            url, targetFilepath, listener, false, null);
                    APKDownThreadManager.mDownLoadThreads.put(url, downT);
                    NSMeapLogger.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads add  url:"
                            + url);
                    // Sets the thread's state to 0 before it starts.
                    downT.onStateUpdate(0, null);
                    downT.start();
                }
            }
            else {
                NSMeapLogger.w("网络不可用");
                // Without a connection, no thread is created. Instead both failure and stop are
                // reported, so the state is cleared and the notification is cancelled right away.
                listener.onFailure(url, "网络不可用");
                listener.onStop(url);
            }
        }

        /**
         * 根据url，停止并移除下载线程
         *
         */
        public void stopDownLoad(String url) {
            // Nothing happens if no thread is registered for this url.
            NSMeapDownLoadThread stopT = APKDownThreadManager.mDownLoadThreads.get(url);
            if (stopT != null) {
                NSMeapLogger.d("not null");
                stopT.stopDownLoad();
                APKDownThreadManager.removeState(url);
            }
        }

        public void stopAllDownLoad() {

            // removeState also removes from mDownLoadThreads, so iterate over a copy of the keys
            Set<?> keySet = new HashSet<String>(APKDownThreadManager.mDownLoadThreads.keySet());
            Iterator<?> it = keySet.iterator();
            String key = "";
            while (it.hasNext()) {
                key = (String) it.next();
                // Each registered thread is stopped before its state is removed. The map is
                // cleared at the end so no entry is left behind.
                NSMeapDownLoadThread dbT = APKDownThreadManager.mDownLoadThreads.get(key);
                dbT.stopDownLoad();
                APKDownThreadManager.removeState(key);
                NSMeapLogger
                        .d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads stop  url:"
                                + key);
            }
            APKDownThreadManager.mDownLoadThreads.clear();
        }

        /**
         * True while at least one download thread is registered, whatever its state.
         */
        public boolean isDowload() {
            return APKDownThreadManager.mDownLoadThreads.size() > 0;
        }

        /**
         * 停止下载线程并清除其状态
         *
         */
        public void deleteDownLoad(String url) {
            stopDownLoad(url);
            // Clears the state even when no thread is registered for the url, which stopDownLoad
            // alone skips.
            APKDownThreadManager.removeState(url);
        }

        // 安装apk
        private void promptInstall(Context context, Uri data) {
            Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(data, "application/vnd.android.package-archive");
            // Needed because the installer activity is started from a service context, not from an
            // activity.
            promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(promptInstall);
        }
    }

}
