/*
 * Process-wide singleton that owns the notification SDK for the remote service: it fixes a cache
 * folder, builds the SDK config from a server factory, and turns SDK notifications into a
 * broadcast limited to this app's package. MXRemoteNotificationService calls attachContext first,
 * then createBinderSDK when a user file appears and cleanup when it goes. The SDK instance is held
 * until cleanup clears it.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.DefaultBizServerFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteServiceDelegate implements MxBinderSdk.OnNotificationListener{

    private static RemoteServiceDelegate instance;

    private static Logger logger = LoggerFactory.getLogger(RemoteServiceDelegate.class);

    private Context context;
    private BizServerFactory bizServerFactory;
    private MxBinderSdk binderSdk;
    private String cachePath;
    private boolean connected = false;

    /**
     * Lazily created with double-checked locking on the class.
     */
    public static RemoteServiceDelegate getInstance() {
        if (instance == null) {
            synchronized (RemoteServiceDelegate.class) {
                if (instance == null) {
                    instance = new RemoteServiceDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the singleton's field, so getInstance and attachContext must have run first; with no
     * instance the call throws.
     */
    static String getCachePath() {
        return instance.cachePath;
    }

    private void initCachePath() {
        File cacheDir;
        // Falls back to the internal files folder when external storage is unavailable; either way
        // the folder is named binder.data.remote and is created if missing.
        if (context.getExternalFilesDir(null) == null) {
            logger.debug("external storage is not currently mounted");
            cacheDir = new File(context.getFilesDir(), "binder.data.remote");
        } else {
            cacheDir = new File(context.getExternalFilesDir(null), "binder.data.remote");
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        cachePath = cacheDir.getAbsolutePath();
    }

    void attachContext(Context context) {
        this.context = context;
        initCachePath();
    }

    /**
     * bizServerFactory falls back to the default when factory is null, but the config block runs
     * only for a non-null factory argument, so with null only Flaggr is initialised.
     */
    public void createBinderSDK(Context context, BizServerFactory factory) {
        this.context = context;
        this.bizServerFactory = factory;
        if (bizServerFactory == null) {
            bizServerFactory = new DefaultBizServerFactory();
        }

        final Flaggr flaggr = Flaggr.getInstance();
        flaggr.initialize(context);
        if (factory != null) {
            BinderSdkConfig config = new BinderSdkConfig();
            config.appName = buildAppInfo();
            config.appPackageName = context.getApplicationContext().getPackageName();
            // cachePath must already have been set by attachContext.
            config.cachePath = cachePath;
            config.domainUrl = bizServerFactory.getProvider().getDomainUrl();
            config.domainWss = bizServerFactory.getProvider().getWssUrl();
            config.isSubscriptionDataOff = true;
            binderSdk = SdkFactory.getBinderSdk();
            binderSdk.init(config);
            binderSdk.setOnNotificationListener(this);
        }
    }

    /**
     * Joins user agent, the fixed string 3.2.2, version code, device model and OS release with
     * slashes; a null factory leaves the first and third fields empty, giving
     * /3.2.2//model/release.
     */
    private String buildAppInfo() {
        StringBuffer sb = new StringBuffer();
        if(bizServerFactory != null)
            sb.append(bizServerFactory.getProvider().getUserAgent());
        sb.append("/");
        sb.append("3.2.2");
        sb.append("/");
        if(bizServerFactory != null)
            sb.append(bizServerFactory.getProvider().getVersionCode());
        sb.append("/");
        sb.append(Build.MODEL);
        sb.append("/");
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    public void cleanup() {
        logger.error("cleanup");
        // binderSdk is nulled, so a repeated cleanup skips the SDK and only repeats
        // MXNotificationHelper.cleanup.
        if(binderSdk != null) {
            binderSdk.cleanup();
            binderSdk = null;
        }
        MXNotificationHelper.cleanup();
    }

    public boolean isOnline() {
        // Always reports online.
        return true;
    }

    @Override
    public void onNotification(Bundle payload) {
        Intent i = new Intent("com.belrazo.push.intent.RECEIVE");
        i.setPackage(context.getPackageName());
        // The "belrazo" extra marks the broadcast's origin; the payload extras are merged after it.
        i.putExtra("belrazo", "");
        i.putExtras(payload);
        context.sendBroadcast(i);
    }

}
