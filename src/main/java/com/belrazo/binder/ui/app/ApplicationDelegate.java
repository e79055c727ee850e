/*
 * Holds process-wide app state in a lazily created singleton: the Application, swappable factories
 * for server, version, tabs, partner and location services, the current user id, the top activity
 * and a pending org invitation. initialize() runs its setup once, either after setApplication() or
 * with an Application argument, and a second call only logs a warning. It wires logging, fonts,
 * the data folder and cache dir, and registers this object as the SDK's user, org and storage
 * listener. It then fills a BinderSdkConfig from the server provider and sets up branding, live
 * meetings and crash log upload. The static resource and context accessors throw a
 * RuntimeException while no Application is set, and user id changes flow from the SDK callback
 * into SharedPreferences and back through readUserIdFromLocal().
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.home.DefaultMainTabsFactory;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.IRemoteNotificationService;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.crash.MXNativeCrashLogger;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.util.log.OnLogEventListener;
import com.belrazo.util.log.internal.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Receives storage-limit, org-invitation and user-state callbacks from the binder SDK; the three
 * listener registrations happen inside initialize().
 */
public class ApplicationDelegate implements MxBinderSdk.OnStorageUsageListener, MxBinderSdk.OnUserOrgStateListener, MxBinderSdk.OnUserStateListener {
    private static Logger logger = LoggerFactory.getLogger(ApplicationDelegate.class);
    /**
     * File name and key under which writeUserIdToLocal() and readUserIdFromLocal() persist the
     * last signed-in user id.
     */
    public static final String PREF_LAST_USER = "last_user";
    public static final String PREF_KEY_USER_ID = "userId";

    /**
     * Created on the first getInstance() call; the static accessors below reach the Application
     * through it.
     */
    private static ApplicationDelegate instance;
    /**
     * Id of the current SDK user, or null after the user state becomes NONE; updated by
     * onUserStateChanged() and readUserIdFromLocal().
     */
    private static String lastUserId;
    /**
     * Activity registered through setTopActivity(); onUserOrgStateChanged() shows an invitation
     * over it at once, and defers when it is null.
     */
    private static Activity topActivity;
    /**
     * Deferred invitation: when no top activity exists, onUserOrgStateChanged() sets this flag
     * together with the org id and name below, which are then read through their getters.
     */
    private static boolean userGroupStatesChanged = false;
    private static String invitedOrgId;
    private static String invitedOrgName;

    public static String getLastUserId() {
        return lastUserId;
    }

    private Application application;

    /**
     * The server, version and tabs factories fall back to default implementations when read while
     * null; the partner and location factories return null unless set.
     */
    private PartnerServiceFactory partnerServiceFactory;
    private BizServerFactory bizServerFactory;
    private AppVersionFactory versionFactory;
    private MainTabsFactory mainTabsFactory;
    private LocationServiceFactory locationServiceFactory;

    public static ApplicationDelegate getInstance() {
        // Double-checked lazy creation: the outer check avoids locking once the instance exists,
        // and the inner one keeps two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ApplicationDelegate.class) {
                if (instance == null) {
                    instance = new ApplicationDelegate();
                }
            }
        }

        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void initialize() {
        // Overload for use after setApplication(); without it there is no Application to
        // initialize with, so it throws IllegalStateException.
        if (application == null) {
            throw new IllegalStateException("You must call setApplication() first!");
        }

        initialize(application);
    }

    /**
     * Initialize the application
     */
    public void initialize(Application application) {
        // The flag is set only as the last step, so if an earlier step throws, a later call runs
        // the whole sequence again.
        if (initialized) {
            logger.warn("application delegate is already initialized!");
            return;
        }
        // The argument replaces any Application given earlier to setApplication().
        this.application = application;

        // Routes the internal Log utility's events to SLF4J; doing this first means any such
        // events from the steps below are captured.
        initLogging();

        // Flags are read from the app's resources, first by the branding below.
        Flaggr.getInstance().initialize(application);

        // Installs the default font for Calligraphy, and the fontPath attribute lets a layout pick
        // a different font per view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/ProximaNova-Reg.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Makes sure a provider exists for the SDK config; a factory injected through
        // setBizServerFactory() before this call is kept.
        if (bizServerFactory == null) {
            bizServerFactory = new DefaultBizServerFactory();
        }

        // A folder created earlier through createAppDataFolder() is reused; otherwise binder.data
        // is created now, before it is handed to the SDK as cachePath.
        if (appDataFolder == null) {
            createAppDataFolder(application);
        }
        // Fallback base for getPicturesFolder() when the SDK reports no temp folder.
        cacheDir = this.application.getCacheDir();

        if (bizServerFactory != null) {

            SdkFactory.getBinderSdk().setOnUserOrgStateListener(this);
            SdkFactory.getBinderSdk().setOnStorageUsageListener(this);
            SdkFactory.getBinderSdk().addUserStateListener(this);

            BinderSdkConfig config = new BinderSdkConfig();

            // Slash-separated client description built by buildAppInfo().
            config.appName = buildAppInfo();
            config.appPackageName = application.getPackageName();
            config.cachePath = appDataFolder;

            // Every endpoint and the cross-DC switch come from the one provider, so replacing the
            // factory before this point redirects the whole SDK.
            BizServerProvider provider = bizServerFactory.getProvider();
            config.domainUrl = provider.getDomainUrl();
            config.domainWss = provider.getWssUrl();
            config.isCrossDCEnable = provider.isCrossDCEnabled();
            config.domainResourceURL_CN = provider.getResourceServerCN();
            config.domainResourceURL_US = provider.getResourceServerUS();
            config.domainEmail = provider.getDomainEmail();
            config.isLongConnectionPushNotificationOff = true;

            SdkFactory.getBinderSdk().init(config);
        }

        // Runs after Flaggr.initialize() and after the SDK has been configured.
        OrgBranding.getInstance().initialize();

        // A failure to create the live-meet manager is printed and skipped, so the remaining steps
        // and the initialized flag still complete.
        try {
            LiveMeetManager.createInst(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //
        // Upload crash report when app boot up
        //
        MXNativeCrashLogger.getInstance(getContext(), getAppDataFolder());
        // Uploads dump and exception files found in the data folder, and only while Wi-Fi is
        // connected.
        uploadCrashLogs();

        initialized = true;
    }

    @Override
    public void onUserStateChanged(MxBinderSdk.UserState userState) {
        // Mirrors the SDK user into lastUserId and SharedPreferences: NONE clears both and the
        // branding, and any other state stores the SDK's current user id. A null state changes
        // nothing.
        logger.info("onUserStateChanged(), userState={}", userState);
        if (userState == null) {
            return;
        }

        if (userState == MxBinderSdk.UserState.NONE) {
            lastUserId = null;
        } else {
            lastUserId = SdkFactory.getBinderSdk().getUserId();
        }
        // Uses the stored Application, so before setApplication() or initialize() this write only
        // logs a warning.
        writeUserIdToLocal(application, lastUserId);

        if (userState == MxBinderSdk.UserState.NONE) {
            OrgBranding.getInstance().cleanup();
        }
    }

    /**
     * A non-empty id overwrites the userId key, while null or "" clears the whole last_user file;
     * commit() writes synchronously before returning.
     */
    public static void writeUserIdToLocal(Context context, String userId) {
        if (context == null) {
            logger.warn("writeUserIdToLocal(), no context!");
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (!StringUtils.isEmpty(userId)) {
            editor.putString(PREF_KEY_USER_ID, userId);
            editor.commit();
        } else {
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Loads the persisted id into lastUserId, giving null if nothing was stored, for example after
     * a NONE state cleared the file.
     */
    public static void readUserIdFromLocal(Context context) {
        if (context == null) {
            logger.warn("readUserIdFromLocal(), no context!");
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        if (pref != null) {
            lastUserId = pref.getString(PREF_KEY_USER_ID, null);
            logger.info("readUserIdFromLocal(), lastUserId={}", lastUserId);
        }
    }


    /**
     * Initialize the logging utility, this class uses SLF4J for logging
     */
    private void initLogging() {
        // Each event is forwarded at the matching SLF4J level, formatted as "tag - msg".
        Log.setLogLevel(Log.LogLevel.DEBUG);
        Log.setOnLogEventListener(new OnLogEventListener() {
            @Override
            public void onDebug(String tag, String msg) {
                logger.debug("{} - {}", tag, msg);
            }

            @Override
            public void onWarn(String tag, String msg) {
                logger.warn("{} - {}", tag, msg);
            }

            @Override
            public void onError(String tag, String msg) {
                logger.error("{} - {}", tag, msg);
            }
        });
    }

    @Override
    public void onUserOrgStateChanged(String orgId, String orgName) {
        // Calls with an empty org id or name are logged and dropped.
        if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(orgName)) {
            logger.error("onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }

        // With a registered top activity the invitation is shown now; otherwise the id, name and
        // changed flag are parked in static fields for a later reader.
        Activity activity = getTopActivity();
        if (activity != null) {
            BinderUtil.showBizGroupInvitationIfNeeded(activity, orgId, orgName);
        } else {
            ApplicationDelegate.setOnUserGroupStatesChanged(true);
            ApplicationDelegate.setInvitedOrgId(orgId);
            ApplicationDelegate.setInvitedOrgName(orgName);
        }
    }

    @Override
    public void onResourceUploadExceedMonthlyLimitation(Bundle bundle) {

    }

    @Override
    public void onResourceUploadExceedSizeLimitation(int subErrorCode, String fileName) {
        // Acts only when MXUICustomizer has a callback: sub-error 160 calls onSizeOfFileExceeded()
        // with the file name and UserCapUtil's client max file size, 170 calls
        // onStorageExceeded(), and any other code is ignored.
        if (MXUICustomizer.getUserActionExceededCallback() != null) {
            if (subErrorCode == 160) {
                MXUICustomizer.getUserActionExceededCallback().onSizeOfFileExceeded(fileName, UserCapUtil.getClientFileSizeMax());
            } else if (subErrorCode == 170) {
                MXUICustomizer.getUserActionExceededCallback().onStorageExceeded();
            }
        }
    }

    /**
     * Gets the biz server factory instance
     *
     * @return a biz server factory instance
     */
    public BizServerFactory getBizServerFactory() {
        // Lazily falls back to DefaultBizServerFactory, so this getter never returns null.
        if (bizServerFactory == null) {
            bizServerFactory = new DefaultBizServerFactory();
        }

        return bizServerFactory;
    }

    /**
     * Sets a new biz server factory
     *
     * @param factory a biz server factory instance
     */
    public void setBizServerFactory(BizServerFactory factory) {
        // The SDK config is built from the factory only inside initialize(), so setting it
        // afterwards affects only getDomainUrl() and the URL methods below.
        this.bizServerFactory = factory;
    }

    /**
     * Gets the partner service factory instance
     *
     * @return a partner service factory instance
     */
    public PartnerServiceFactory getPartnerServiceFactory() {
        return partnerServiceFactory;
    }

    /**
     * Sets the partner service factory instance
     *
     * @param factory a partner service factory instance
     */
    public void setPartnerServiceFactory(PartnerServiceFactory factory) {
        this.partnerServiceFactory = factory;
    }

    /**
     * Gets the location service factory instance
     *
     * @return a location service factory instance
     */
    public LocationServiceFactory getLocationServiceFactory() {
        return locationServiceFactory;
    }

    /**
     * Sets the location service factory instance
     *
     * @param factory a location service factory instance
     */
    public void setLocationServiceFactory(LocationServiceFactory factory) {
        this.locationServiceFactory = factory;
    }

    /**
     * Gets the main tabs factory instance
     *
     * @return a main tabs factory instance
     */
    public MainTabsFactory getMainTabsFactory() {
        // A DefaultMainTabsFactory is created on the first read if none was set.
        if (mainTabsFactory == null) {
            mainTabsFactory = new DefaultMainTabsFactory();
        }

        return mainTabsFactory;
    }

    /**
     * Sets the main tabs factory instance
     *
     * @param factory a main tabs factory instance
     */
    public void setMainTabsFactory(MainTabsFactory factory) {
        this.mainTabsFactory = factory;
    }

    /**
     * Gets the version factory instance
     *
     * @return a version factory instance
     */
    public AppVersionFactory getVersionFactory() {
        // A DefaultVersionFactory is created on the first read if none was set.
        if (versionFactory == null) {
            versionFactory = new DefaultVersionFactory();
        }

        return versionFactory;
    }

    /**
     * Sets the version factory
     *
     * @param factory a version factory instance
     */
    public void setVersionFactory(AppVersionFactory factory) {
        this.versionFactory = factory;
    }

    /**
     * Gets the application instance
     * @return application instance
     */
    public Application getApplication() {
        return instance.application;
    }

    /**
     * Get application name.
     */
    public static String getApplicationName() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // Loads the label from the application info through the package manager.
        return instance.application.getApplicationInfo().loadLabel(instance.application.getPackageManager()).toString();
    }

    public static String getLanguage() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // Two-letter or three-letter language code of the current configuration locale, such as
        // "en".
        return instance.application.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getPackageName() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getPackageName();
    }

    public static String getOrigString(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // Raw resource text without the branding pass that getString() applies.
        return instance.application.getString(resId);
    }

    public static String getString(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // Returns the resource text after OrgBranding.getBrandingString() processes it; use
        // getOrigString() for the unprocessed text.
        return OrgBranding.getInstance().getBrandingString(instance.application.getString(resId));
    }

    public static String getString(int resId, Object... args) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // Formats with args first and then applies branding to the formatted result.
        return OrgBranding.getInstance().getBrandingString(instance.application.getString(resId, args));
    }

    public static String getQuantityString(int resId, int quantity, Object... args) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // Plural strings skip the branding pass, unlike getString().
        return instance.application.getResources().getQuantityString(resId, quantity, args);
    }

    public static Drawable getDrawable(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getResources().getDrawable(resId);
    }

    public static int getColor(int color) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getResources().getColor(color);
    }

    public static int getDimen(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // getDimensionPixelSize() converts to whole pixels, so 16dp at density 2.0 gives 32.
        return instance.application.getResources().getDimensionPixelSize(resId);
    }

    public static int getInteger(int resId) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getResources().getInteger(resId);
    }

    /**
     * Gets a preferences instance
     *
     * @param name the file name for the preferences
     * @param mode the preferences mode
     * @return a preferences instance
     */
    public static SharedPreferences getPrefs(String name, int mode) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // Thin pass-through to the Application's SharedPreferences for any file name and mode.
        return instance.application.getSharedPreferences(name, mode);
    }

    /**
     * Gets a LayoutInflater instance
     *
     * @return a LayoutInflater instance
     */
    public static LayoutInflater getLayoutInflater() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return (LayoutInflater) instance.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Builds "userAgent/versionName/versionCode/model/osRelease"
    private String buildAppInfo() {
        // With the default provider the segments are its user agent, the fixed version name, its
        // version code, Build.MODEL and Build.VERSION.RELEASE; a null factory leaves the first and
        // third segments empty but keeps all four slashes.
        StringBuffer appInfo = new StringBuffer();
        if (bizServerFactory != null) {
            appInfo.append(bizServerFactory.getProvider().getUserAgent());
        }
        appInfo.append("/");
        appInfo.append("3.2.2");
        appInfo.append("/");
        if (bizServerFactory != null) {
            appInfo.append(bizServerFactory.getProvider().getVersionCode());
        }
        appInfo.append("/");
        appInfo.append(Build.MODEL);
        appInfo.append("/");
        appInfo.append(Build.VERSION.RELEASE);

        return appInfo.toString();
    }

    /**
     * Absolute path of the binder.data folder; getAppDataFolder() and the crash upload both depend
     * on it.
     */
    private String appDataFolder;

    public void createAppDataFolder(Context context) {
        File root;
        // Prefers app-specific external storage and falls back to the internal files dir when
        // getExternalFilesDir() returns null because shared storage is unavailable.
        if (context.getExternalFilesDir(null) == null) {
            root = new File(context.getFilesDir(), "binder.data");
        } else {
            root = new File(context.getExternalFilesDir(null), "binder.data");
        }

        if (!root.exists()) {
            root.mkdirs();
        }
        appDataFolder = root.getAbsolutePath();
    }

    /**
     * Get the application context
     *
     * @return the application context
     */
    public static Context getContext() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application;
    }

    /**
     * Set only at the end of initialize(), and reported by isInitialized().
     */
    private boolean initialized;

    public static boolean isInitialized() {
        return (instance != null && instance.initialized);
    }

    public String getAppDataFolder() {
        // Throws IllegalStateException until createAppDataFolder() has run, either directly or
        // through initialize().
        if (appDataFolder == null) {
            throw new IllegalStateException("Please call createAppDataFolder() first!");
        }
        return appDataFolder;
    }

    private File cacheDir;

    public static String getPicturesFolder() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // Base is the SDK temp folder, or the app cache dir when the SDK returns an empty path; a
        // temp folder <tmp> gives <tmp>/pictures, created on demand.
        String user_tmp_folder = getTempFolder();
        File app_folder;
        if (TextUtils.isEmpty(user_tmp_folder)) {
            app_folder = instance.cacheDir;
        } else {
            app_folder = new File(user_tmp_folder);
        }

        // If the chosen base is missing the method returns null rather than creating it.
        if (app_folder != null && app_folder.exists()) {
            File pics_folder = new File(app_folder, "pictures");
            if (!pics_folder.exists()) {
                pics_folder.mkdirs();
            }
            return pics_folder.getAbsolutePath();
        }

        return null;
    }

    /**
     * Gets the resource temp folder of the SDK.
     */
    public static String getTempFolder() {
        // Not guarded by the initialize() check; the value comes straight from the SDK on each
        // call.
        return SdkFactory.getBinderSdk().getResourceTempFolder();
    }

    private static boolean fromSignUp = false;

    private UserBinder openedBinder;

    public UserBinder getOpenedBinder() {
        return openedBinder;
    }

    public void setOpenedBinder(UserBinder openedBinder) {
        this.openedBinder = openedBinder;
    }

    public static void startRemoteService(final Context context, String intentService) {
        // A null context is logged and ignored.
        if (context == null) {
            logger.error("startRemoteService(), please call initialize() first!");
            return;
        }
        logger.debug("startRemoteService()");
        // The connection hands the service a fresh Binder through its AIDL interface once
        // connected; a RemoteException there is printed and swallowed.
        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logger.debug("onServiceConnected(), component name: {}", name);
                IRemoteNotificationService mService = null;
                // asInterface returns a proxy for a remote binder or the local object for an
                // in-process one.
                mService = IRemoteNotificationService.Stub.asInterface(service);
                if (mService != null) {
                    try {
                        // interface with remote service
                        mService.setBinder(new Binder());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logger.debug("onServiceDisconnected(), component name: {}", name);
            }

        };
        // The action and the optional intentService extra travel on the same intent used for both
        // binding and starting.
        Intent intent = new Intent(context, MXRemoteNotificationService.class);
        intent.setAction("belrazo.intent.action.START_NOTIFICATION");
        if (intentService != null) {
            intent.putExtra("belrazo.push.intentservice", intentService);
        }
        // BIND_AUTO_CREATE creates the service if needed, and startService() keeps it running as a
        // started service apart from this binding.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    private void uploadCrashLogs() {
        // Checks only the Wi-Fi network, so on mobile data alone the crash files stay in the data
        // folder until a later initialize().
        ConnectivityManager connManager = (ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (info != null && info.isConnected()) {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void[] params) {
                    // Scans only the top level of the data folder: any name containing ".dmp"
                    // counts as a native dump, and any containing "lastcrash.exception" counts as
                    // a Java crash.
                    File root = new File(getAppDataFolder());
                    File[] subFiles = root.listFiles();
                    if (subFiles != null) {
                        // Shared log archive; it is moved away along with the first crash file
                        // processed, so later crash files in the same pass upload without logs.
                        File logs = new File(root, "lastlogs.zip");

                        for (File file : subFiles) {
                            String filename = file.getName();

                            boolean isNative = false;
                            boolean isJava = false;
                            if (filename.indexOf(".dmp") != -1) {
                                isNative = true;
                            }

                            if (filename.indexOf("lastcrash.exception") != -1) {
                                isJava = true;
                            }

                            if (isNative || isJava) {
                                // Name is android.xeshare. plus the version, "-native" for dumps,
                                // ".crash." and currentTimestamp(), then ".exception" or ".zip"
                                // below.
                                StringBuffer uploadFilename = new StringBuffer();
                                uploadFilename.append("android.xeshare.");
                                uploadFilename.append("3.2.2");
                                if (isNative)
                                    uploadFilename.append("-native");
                                uploadFilename.append(".crash.");
                                uploadFilename.append(currentTimestamp());

                                File uploadStackTraceFile = new File(getTempFolder(), String.format("%s.exception", uploadFilename));
                                // Existing targets are deleted first because FileUtils.moveFile
                                // throws when the destination already exists.
                                if (uploadStackTraceFile.exists()) {
                                    uploadStackTraceFile.delete();
                                }

                                File uploadLogZipFile = new File(getTempFolder(), String.format("%s.zip", uploadFilename));
                                if (uploadLogZipFile.exists()) {
                                    uploadLogZipFile.delete();
                                }

                                logger.trace("uploadCrashLogs(), stack trace file: {}", uploadStackTraceFile.getAbsolutePath());
                                logger.trace("uploadCrashLogs(), log file: {}", uploadLogZipFile.getAbsolutePath());

                                try {
                                    // Moving rather than copying takes the crash file out of the
                                    // data folder so a later scan does not find it again; an
                                    // IOException skips to the next file.
                                    FileUtils.moveFile(file, uploadStackTraceFile);
                                    SdkFactory.getBinderSdk().uploadCrashReport(uploadStackTraceFile.getAbsolutePath());

                                    //
                                    //  Upload logs
                                    //
                                    if (logs.exists()) {
                                        logger.trace("upload all logs");

                                        FileUtils.moveFile(logs, uploadLogZipFile);
                                        SdkFactory.getBinderSdk().uploadCrashReport(uploadLogZipFile.getAbsolutePath());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                    return null;
                }
            };

            // executeParallel runs the task on the thread-pool executor instead of the serial
            // default, so it does not queue behind other AsyncTasks.
            AsyncTaskCompat.executeParallel(asyncTask);
        }
    }

    // Format: MM-dd-yyyy.HH.mm.ss
    private static String currentTimestamp() {
        // Uses the device's default time zone and a 24-hour clock.
        return DateFormatUtils.format(new Date(), "MM-dd-yyyy.HH.mm.ss");
    }

    /**
     * Synchronized on the class so reads and writes of topActivity from different threads see each
     * other's updates.
     */
    public static synchronized Activity getTopActivity() {
        return topActivity;
    }

    public static synchronized void setTopActivity(Activity activity) {
        ApplicationDelegate.topActivity = activity;
    }

    public static boolean isOnUserGroupStatesChanged() {
        return userGroupStatesChanged;
    }

    public static void setOnUserGroupStatesChanged(boolean changed) {
        ApplicationDelegate.userGroupStatesChanged = changed;
    }

    public static String getInvitedOrgId() {
        return invitedOrgId;
    }

    public static void setInvitedOrgId(String invitedOrgId) {
        ApplicationDelegate.invitedOrgId = invitedOrgId;
    }

    public static String getInvitedOrgName() {
        return invitedOrgName;
    }

    public static void setInvitedOrgName(String invitedOrgName) {
        ApplicationDelegate.invitedOrgName = invitedOrgName;
    }

    /**
     * Process-wide sign-up flag held only in memory.
     */
    public static boolean isFromSingUp() {
        return fromSignUp;
    }

    public static void setFromSingUp(boolean fromSingUp) {
        ApplicationDelegate.fromSignUp = fromSingUp;
    }

    public URL getSSOLoginUrl() {
        // Appends the SSO login path and query to the provider's domain; it reads the field
        // directly, so it needs a factory set by initialize() or getBizServerFactory(). A
        // malformed URL is logged and null is returned.
        URL ssoLoginURL = null;
        try {
            ssoLoginURL = new URL(bizServerFactory.getProvider().getDomainUrl() + "/ssologin?type=android&target=belrazo-sso-login://");
        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
        }

        return ssoLoginURL;
    }

    public URL getResetPasswordUrl() {
        // Same approach with the /resetpassword path, returning null when the URL is malformed.
        URL resetPasswordUrl = null;
        try {
            resetPasswordUrl = new URL(bizServerFactory.getProvider().getDomainUrl() + "/resetpassword");
        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
        }

        return resetPasswordUrl;
    }

    public String getDomainUrl() {
        // Unlike the URL builders, this returns null instead of dereferencing when no factory is
        // set.
        String url = null;
        if (bizServerFactory != null) {
            url = bizServerFactory.getProvider().getDomainUrl();
        }
        return url;
    }


    /**
     * Gets the content resolver instance
     * @return the content resolver instance
     */
    public static ContentResolver getContentResolver() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getContentResolver();
    }

    /**
     * The setter stores the caller's list itself, so later changes to that list are visible here.
     */
    private List<Uri> openInUris;

    public List<Uri> getOpenInUris() {
        return openInUris;
    }

    public void setOpenInUris(List<Uri> openInUris) {
        this.openInUris = openInUris;
    }

    public static boolean isLoggedIn() {
        // Checks only that the instance exists, not that an Application was set, and takes the
        // answer from the SDK.
        if (instance == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return SdkFactory.getBinderSdk().isLoggedIn();
    }
}
