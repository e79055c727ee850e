/*
 * Client-side entry points for a push notification service. Registration, unregistration and
 * service checks are sent as explicit service intents to the app's own package, carrying the
 * package name plus the app and account ids read through PhoneUtil. When the running engine
 * adapter on Service is present, network changes and server settings go straight to it. Otherwise
 * server settings are stored in static fields of Service, the service is started, and a delayed
 * reset task is scheduled. Every method logs and returns early on a null context or a failed
 * precondition.
 */
package com.torlazo.hpe;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import unnamed.DelayedPushResetTask;
import unnamed.PhoneUtil;
import unnamed.Logger2;

public class SDK {
    public static final int HPNS_CODE_INVALID_APPID = 151;
    public static final int HPNS_CODE_INVALID_DATA_CONNECTION = 102;
    public static final int HPNS_CODE_INVALID_SENDER = 152;
    public static final int HPNS_CODE_LAST_MSG_ON_PROCESSING = 103;
    public static final int HPNS_CODE_PUSH_NOTIFICATION_SUSPEND = 105;
    public static final int HPNS_CODE_SERVICE_NOT_AVAILABLE = 100;
    public static final int HPNS_CODE_SYSTEM_ERROR = 104;
    public static final int HPNS_CODE_TOO_MANY_REGISTRATIONS = 101;
    public static final String TAG = "HpnsSDK";
    public static final int mCurrentVersion = 8;

    public static void appReceiveOneMsg(Context context, String msgId) {
    }

    public static void manualRefresh(Context context) {
        if (context == null) {
            Logger2.error(TAG, "manuleRefresh | context is null!");
            return;
        }
        // Connectivity is read before refreshNetworkState is called, so the flag reflects the
        // state seen at entry.
        boolean status = PhoneUtil.isNetworkConnected(context);
        PhoneUtil.refreshNetworkState(context);
        // network state flag handed to the engine, depending on the connectivity check
        int flag = status ? 65556 : 131092;
        Logger2.debug(TAG, "manuleRefresh | flag==" + flag);
        if (Service.engineAdapter != null) {
            Service.engineAdapter.nmsProcessNetworkStatechanged(flag);
            Logger2.debug(TAG, "manuleRefresh | suceesful");
            return;
        }
        // With no engine adapter the flag is dropped; nothing is queued for later.
        Logger2.error(TAG, "manuleRefresh | Service.mEngineAdapter == null ");
    }

    public static void onRegister(Context context) {
        if (context == null) {
            Logger2.error(TAG, "onRegister | context is null!");
            return;
        }
        // The checks run in order and the first failure logs and returns, so no intent is sent
        // unless package name, a positive app id and a non-empty account id are all present.
        String pkgName = context.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            Logger2.error(TAG, "onRegister | pkgName is empty!");
            return;
        }
        int appId = PhoneUtil.getAppId(context);
        if (appId <= 0) {
            Logger2.error(TAG, "onRegister | appId <= 0!");
            return;
        }
        String accountId = PhoneUtil.getAccountId(context);
        if (TextUtils.isEmpty(accountId)) {
            Logger2.error(TAG, "onRegister | accountId is empty!");
            return;
        }
        Intent intent = new Intent("com.nq.hpns.android.intent.REGISTER").setPackage(pkgName);
        // The immutable pending intent pointing at Service is sent under "app" with the
        // registration request.
        intent.putExtra("app", PendingIntent.getService(context, 0, new Intent(context, Service.class),
                PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("packageName", pkgName);
        intent.putExtra("appId", appId);
        intent.putExtra("accountId", accountId);
        context.startService(intent);
        Logger2.debug(TAG, "onRegister | " + context.getPackageName() + " package startService, action=com.nq.hpns.android.intent.REGISTER");
    }

    public static void onUnregister(Context context) {
        if (context == null) {
            Logger2.error(TAG, "onUnregister | context is null!");
            return;
        }
        String pkgName = context.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            Logger2.error(TAG, "onUnregister | pkgName is empty!");
            return;
        }
        int appId = PhoneUtil.getAppId(context);
        if (appId <= 0) {
            Logger2.error(TAG, "onUnregister | appId <= 0!");
            return;
        }
        String accountId = PhoneUtil.getAccountId(context);
        if (TextUtils.isEmpty(accountId)) {
            Logger2.error(TAG, "onUnregister | accountId is empty!");
            return;
        }
        Intent intent = new Intent("com.nq.hpns.android.intent.UNREGISTER").setPackage(pkgName);
        // Unregistration sends under "app" an immutable broadcast pending intent whose action is
        // empty, limited to the app's own package.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent("").setPackage(pkgName),
                PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("packageName", pkgName);
        intent.putExtra("appId", appId);
        intent.putExtra("accountId", accountId);
        context.startService(intent);
        Logger2.debug(TAG, "onUnregister | " + context.getPackageName() + " package startService, action=com.nq.hpns.android.intent.UNREGISTER");
    }

    public static void setServiceIp(Context context, String pushServerIp, String nmsServerIp,
                                    int nmsServicePort, int pushServerPort, int updownPort) {
        if (context == null) {
            Logger2.error(TAG, "setServiceIp | context is null!");
            return;
        }
        Logger2.debug(TAG, "setServiceIp, dns=" + pushServerIp + ",newIp=" + nmsServerIp + "port=" + nmsServicePort
                + "num=" + pushServerPort + "tcpport=" + updownPort);
        // A running engine takes the new server settings directly, and the start and delayed reset
        // below are skipped.
        if (Service.engineAdapter != null) {
            Logger2.debug(TAG, "Service is running .......");
            Service.engineAdapter.nmsRestPushSeverInfo(pushServerIp, nmsServerIp, nmsServicePort, pushServerPort, updownPort);
            return;
        }
        Logger2.debug(TAG, "Service is not running .......");
        // The settings are stored in Service's static fields before the service is started.
        Service.pushServerIp = pushServerIp;
        Service.nmsServerIp = nmsServerIp;
        Service.updownPort = updownPort;
        Service.nmsServicePort = nmsServicePort;
        Service.pushServerPort = pushServerPort;
        startService(context);
        // new Handler() binds to the calling thread's Looper, so this call must come from a thread
        // that has one; the reset task runs 12000 ms later.
        new Handler().postDelayed(new DelayedPushResetTask(), 12000);
    }

    public static void startService(Context context) {
        if (context == null) {
            Logger2.error(TAG, "startService | context is null!");
            return;
        }
        int serviceInfo = Service.hasRunningService(context);
        Logger2.debug(TAG, new StringBuilder().append("startService | HpnsService info: ").append(serviceInfo).toString());
        // Codes 0 and 2 both send the CHECK intent, 2 also calls onServiceRunning, 1 does nothing,
        // and any other value is only logged.
        switch (serviceInfo) {
            case 0:
                checkMasterIntent(context);
                break;
            case 1:
                break;
            case 2:
                checkMasterIntent(context);
                PhoneUtil.onServiceRunning(context);
                break;
            default:
                Logger2.error(TAG, "startService | HpnsService check failure!");
                break;
        }
    }

    private static void checkMasterIntent(Context context) {
        if (context == null) {
            Logger2.error(TAG, "checkMasterIntent | context is null!");
            return;
        }
        Intent checkIntent = new Intent("com.nq.hpns.android.intent.CHECK").setPackage(context.getPackageName());
        checkIntent.putExtra("packageName", context.getPackageName());
        // The CHECK intent carries the package name and mCurrentVersion, which is 8.
        checkIntent.putExtra("version", mCurrentVersion);
        context.startService(checkIntent);
        Logger2.debug(TAG, context, "checkMasterIntent | startService, action=com.nq.hpns.android.intent.CHECK");
    }
}
