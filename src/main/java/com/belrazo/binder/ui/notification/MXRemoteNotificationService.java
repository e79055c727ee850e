/*
 * Runs as a foreground service that follows the presence of a lastuser.pb file and drives the
 * notification SDK from it. onCreate takes a Wi‑Fi lock, goes foreground, attaches the context to
 * RemoteServiceDelegate so the remote cache path is fixed, and starts a 100 ms handler poll of the
 * source file. When the file appears, the poll copies it into the remote cache and creates the
 * SDK. When it disappears, the poll cleans up the SDK and deletes the copy. Bound clients get a
 * stub whose setBinder lets the service watch the client's process for death.
 */
package com.belrazo.binder.ui.notification;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXRemoteNotificationService extends Service {

    public static final String ACTION_START_NOTIFICATION = "belrazo.intent.action.START_NOTIFICATION";
    public static final String BOOLEAN_NOTIFICATION_CUSTOMISE = "belrazo.intent.boolean.NOTIFICATION_CUSTOMISE";
    /**
     * Extra key read in onStartCommand; its string value names the push intent service class
     * handed to MXPushBaseIntentService.
     */
    public static final String PUSH_INTENT_SERVICE_NAME = "belrazo.push.intentservice";

    private static Logger logger = LoggerFactory.getLogger(MXRemoteNotificationService.class);

    /**
     * Source lastuser.pb in the sibling binder.data folder; set in onCreate and read on every
     * poll.
     */
    private File lastUserFile;
    /**
     * Existence of lastUserFile as of the previous poll; a change in it is what triggers
     * connecting or disconnecting.
     */
    private boolean userLoggedIn = false;
    /**
     * Modification time of lastUserFile at its last copy; a newer time on a later poll makes the
     * copy be redone.
     */
    private long lastUserModified = 0;
    /**
     * Set by the stub's setBinder and cleared by BinderDeathRecipient when the client's process
     * dies.
     */
    private IBinder clientBinder = null;
    private WifiManager.WifiLock wifiLock = null;

    @Override
    public void onCreate() {
        logger.debug("onCreate");
        super.onCreate();
        // The lock is taken before going foreground and released only in onDestroy.
        acquireWifiLock();
        // Below API 18 the service only goes foreground; from API 18 it also starts InnerService,
        // which calls startForeground with the same id -1000 and then stops itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(-1000, new Notification());
        } else {
            Intent innerIntent = new Intent(this, InnerService.class);
            startService(innerIntent);
            startForeground(-1000, new Notification());
        }

        // Must run before getCachePath is used below, since attachContext is what sets the cache
        // path.
        RemoteServiceDelegate.getInstance().attachContext(this);
        userLoggedIn = false;
        String curFolder = RemoteServiceDelegate.getCachePath();
        // Drops the last seven characters, the ".remote" suffix of the binder.data.remote folder
        // set by RemoteServiceDelegate, so the source is read from the sibling folder; for example
        // …/files/binder.data.remote gives …/files/binder.data/lastuser.pb.
        String srcPath = curFolder.subSequence(0, curFolder.length() - 7) + "/lastuser.pb";
        lastUserFile = new File(srcPath);
        // First poll comes after 100 ms; each handled message schedules the next, so polling runs
        // until onDestroy removes pending messages.
        handler.sendEmptyMessageDelayed(100, 100);

        WakefulAlarmReceiver.setWakefulAlarm(this);
    }

    private void acquireWifiLock() {
        logger.debug("Taking wifi lock");
        // The lock object is created once and reused; being non-reference-counted, one release
        // undoes any number of acquire calls.
        if (wifiLock == null) {
            WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock("Belrazo_Notification_Service");
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
    }

    private void releaseWifiLock() {
        logger.debug("Releasing wifi lock");
        if (wifiLock != null) {
            wifiLock.release();
            // Cleared so a later acquireWifiLock creates a fresh lock.
            wifiLock = null;
        }
    }

    private void copyLastUserFile() {
        String dstPath = RemoteServiceDelegate.getCachePath() + "/lastuser.pb";
        logger.debug("lastuser path = "+ lastUserFile.getPath() + "\n" + dstPath);

        File dstFile = new File(dstPath);
        if (lastUserFile.exists()) {
            // Recorded before copying, so the poll does not copy again until the source changes;
            // it is updated even if the copy then fails.
            lastUserModified = lastUserFile.lastModified();
            try {
                FileUtils.copyFile(lastUserFile, dstFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            logger.debug("UnLogin");
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        logger.debug("onStartCommand");
        flags = Service.START_REDELIVER_INTENT | Service.START_STICKY;
        if(intent != null && intent.hasExtra(PUSH_INTENT_SERVICE_NAME)) {
            MXPushBaseIntentService.setPushIntentServiceClassName(intent.getStringExtra(PUSH_INTENT_SERVICE_NAME));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        // Stops the 100 ms poll; without this the handler would keep posting messages for a
        // destroyed service.
        handler.removeCallbacksAndMessages(null);
        releaseWifiLock();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.debug("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        logger.debug("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        logger.debug("onTrimMemory level =" + level);
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("onBind");
        // Every bind returns the same stub instance.
        return binderStub;
    }

    @Override
    public boolean onUnbind (Intent intent) {
        logger.debug("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind (Intent intent) {
        logger.debug("onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved (Intent rootIntent) {
        logger.debug("onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        logger.debug("dump");
        super.dump(fd, writer, args);
    }

    private void checkLastUserFile(File file){
        // Three cases: existence flipped, so connect or disconnect; file still present and newer
        // than the last copy, so recopy; otherwise nothing. Example: the file appears,
        // userLoggedIn becomes true, and buildNotificationConnect copies it and creates the SDK.
        if(file.exists() != userLoggedIn) {
            userLoggedIn = file.exists();
            onUserStateChange();
        } else if(userLoggedIn){
            if(file.lastModified() > lastUserModified) {
                logger.debug("lastuser.pb update.");
                copyLastUserFile();
            }
        }
    }

    private void onUserStateChange() {
        logger.debug("onUserStateChange");
        if(userLoggedIn) {
            buildNotificationConnect();
        } else {
            disconnectNotification();
        }
    }

    private void disconnectNotification() {
        logger.debug("disconnectNotification");
        // SDK cleanup comes first, then the copy in the remote cache is deleted; the source file
        // is left in place, and a failed delete is only printed.
        RemoteServiceDelegate.getInstance().cleanup();
        File srcFile = new File(RemoteServiceDelegate.getCachePath() + "/lastuser.pb");
        try {
            FileUtils.forceDelete(srcFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void buildNotificationConnect(){
        logger.debug("buildNotificationConnect");
        connectNotification();
    }

    private void connectNotification() {
        // The copy is made before the SDK is created, so the SDK's cache folder already holds the
        // user file when it starts.
        copyLastUserFile();
        RemoteServiceDelegate.getInstance().createBinderSDK(this, ApplicationDelegate.getInstance().getBizServerFactory());
    }

    // Polls the last user file every 100 ms
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    checkLastUserFile(lastUserFile);
                    handler.sendEmptyMessageDelayed(100, 100);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private IRemoteNotificationService.Stub binderStub = new IRemoteNotificationService.Stub() {

        @Override
        public void setBinder(IBinder binder) {
            clientBinder = binder;
            try {
                // Links to death so BinderDeathRecipient runs when the client's process dies; a
                // RemoteException here, raised for an already dead binder, is only printed.
                clientBinder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private IBinder.DeathRecipient deathRecipient = new BinderDeathRecipient();

    private class BinderDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            logger.debug("binderDied()");
            // Unlinks and clears the reference so the dead client binder is no longer held.
            if (clientBinder != null) {
                clientBinder.unlinkToDeath(deathRecipient, 0);
                clientBinder = null;
            }
        }
    }

    /**
     * Goes foreground with the same id -1000 as the outer service and stops itself within the same
     * start command.
     */
    public static class InnerService extends Service {

        @Override
        public void onCreate() {
            logger.info("InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            logger.info("InnerService -> onStartCommand");
            startForeground(-1000, new Notification());
            // Kill service
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            logger.info("InnerService -> onDestroy");
            super.onDestroy();
        }
    }
}
