/*
 * Bootstraps the process before any screen runs, then holds a little app-wide state. onCreate
 * wires IM callbacks and push-server settings, listens for package add/remove on API 26+, and
 * configures the global image loader. It then starts a task whose pre-execute step registers
 * activity callbacks on the main thread, while native database libraries and a file logger load in
 * the background. Those callbacks record when the last running activity stops; a resume more than
 * a minute later sends the user to the digital or gesture password screen chosen in preferences.
 * The rest keeps a shared user list, two counters, a resume flag and a static selection callback.
 */
package com.alritro.nest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.tordara.analysis.AlriTroStaticAgent;
import com.torlazo.hpe.SDK;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.log.NSMeapPrintToFileLogger;
import com.alritro.model.User;
import com.alritro.nest.market.AppInstallReceiver;
import com.alritro.nest.message.im.CustomizeUISettings;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.DigitalPasswordSetActivity;
import com.alritro.nest.setting.activity.GesturePasswordSetActivity;
import com.alritro.nest.utils.AuthImageDownloader;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class RmadApplication extends NSMeapApplication {

    static {
        // Class initialisation runs this before the framework calls onCreate, so the device class
        // is already set when any instance method, super.onCreate() included, runs.
        NSMeapSdk.deviceClassify = NSMeapSdk.DeviceClassify.PHONE;
    }

	public static final int IMAGECORNERSE = 10;

	/**
	 * Time the resumed-activity count last fell to zero on a stop; null while no stop is pending
	 * or after a resume has consumed it.
	 */
	private Date mStopDate;
	/**
	 * Raised on each resume and lowered on each stop; the stop that brings it to zero records
	 * mStopDate.
	 */
	private int mResumeActivityCount;


	@Override
	public void onCreate() {

        super.onCreate();

        NSMeapLogger.e("ret执行了。。。。。。。。。。。。");
        // 注册简信回调接口
        CustomizeUISettings.setUISettings(this);
        ImUtils.getInstance().registe(this);
        // 设置推送服务ip 端口信息
        SDK.setServiceIp(this, getString(R.string.push_server_host), getString(R.string.push_server_host), 2502, 1, 8088);
        // 应用安装广播: a phone (API 26+) sends PACKAGE_ADDED only to receivers registered at run time, not to the
        // manifest's, so the installed market package is stored and registered before its first Open; below
        // API 26 the manifest's receiver hears it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packages.addDataScheme("package");
            registerReceiver(new AppInstallReceiver(), packages);
        }
        // RGB_565 stores 2 bytes per pixel instead of 4, IN_SAMPLE_INT shrinks decoded images by
        // whole-number factors, and images are cached both in memory and on disk; a null or empty
        // URI shows the default store icon.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_appstore_def)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        // Downloads run at reduced thread priority, the newest request is served first (LIFO),
        // memory keeps one size per image URI, and disk files are named by the MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new AuthImageDownloader(getApplicationContext()))   //放下载的操作。
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// ImageLoader must be initialised before any screen asks it to display an image, so this
		// happens once here at process start.
		ImageLoader.getInstance().init(config);


        // Native SQLCipher libraries and the file logger are set up off the main thread; the
        // lifecycle callbacks are registered on the main thread before any activity resumes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // SQLCipher must load its native libraries before any encrypted database is
                // opened; here that work runs off the main thread.
                SQLiteDatabase.loadLibs(RmadApplication.this);
                NSMeapLogger.addLogger(new NSMeapPrintToFileLogger());
                return null;
            }

            @Override
            protected void onPreExecute() {
                registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Example: with one activity open the count is 1; pressing Home stops it,
                        // the count becomes 0 and the current time is stored.
                        mResumeActivityCount--;
                        if (mResumeActivityCount == 0) {
                            mStopDate = new Date();
                        }
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity,
                                                            Bundle bundle) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        mResumeActivityCount++;
                        if (mStopDate != null) {
                            Date now = new Date();
                            // 如果应用停止运行大于1分钟,则再次进入时,进入等待界面。
                            long stoppedMillis = now.getTime() - mStopDate.getTime();
                            // Example: a stop at time t and a resume at t + 90 s gives 90000 ms,
                            // over the 60000 limit, so a password screen opens; a resume after 30
                            // s only clears mStopDate.
                            if (stoppedMillis > 60000) {
                                // 中转页面
                                if (!(activity instanceof GesturePasswordSetActivity)
                                        && !(activity instanceof DigitalPasswordSetActivity)) {
                                    Intent mIntent;

                                    // Type 1 opens the digital password screen and type 2 the
                                    // gesture one; any other type returns here before mStopDate is
                                    // cleared, so the next resume measures from the same stop time
                                    // again.
                                    if (SharePreferenceUtil.getInstance(activity)
                                            .getLocalePasswordType() == 1) {
                                        mIntent = new Intent(activity,
                                                DigitalPasswordSetActivity.class);
                                    } else if (SharePreferenceUtil.getInstance(activity)
                                            .getLocalePasswordType() == 2) {
                                        mIntent = new Intent(activity,
                                                GesturePasswordSetActivity.class);
                                    } else {
                                        return;
                                    }
                                    AppManager.getAppManager().startActivity(activity,
                                            mIntent, "");
                                }
                            }
                            // Cleared after the check so later resumes in the same session don't
                            // compare against an old stop.
                            mStopDate = null;
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }

                    @Override
                    public void onActivityCreated(Activity activity,
                                                  Bundle savedInstanceState) {

                    }
                });
            }
        }.execute();


    }

    @Override
    public void onTerminate() {

        super.onTerminate();

        // Android calls onTerminate only in emulated process environments, so on a real device the
        // analytics agent is not destroyed through this path.
        AlriTroStaticAgent.destroy();
    }

    //MultiDex 初始化
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install sits here because attachBaseContext runs before onCreate, so classes in
        // secondary dex files can be loaded from then on.
        MultiDex.install(this);
    }

	/**
	 * Hands a list of users to whoever waits on a selection through doNext; an instance is held in
	 * the static selectSuccess field.
	 */
	public interface SelectSuccess {
		void doNext(List<User> users);
	}

	/**
	 * Shared, mutable list: getUsers returns this same object and setUsers stores the caller's
	 * list itself, so changes made outside show up here.
	 */
	private List<User> users = new ArrayList<User>();

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public void addUser(User user) {
		users.add(user);
	}

	/**
	 * Removes only the first user whose NID equals id, then breaks at once; continuing the
	 * for-each after remove() would make its iterator throw ConcurrentModificationException. A
	 * null id throws NullPointerException.
	 */
	public void deleteUser(String id) {
		for (User u : users) {
			if (id.equals(u.getUserNID())) {
				users.remove(u);
				break;
			}
		}
	}

	private int maxCount = 0;

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int mCount) {
		this.maxCount = mCount;
	}

	private int netCount = 0;

	public int getNetCount() {
		return netCount;
	}

	public void setNetCount(int netCount) {
		this.netCount = netCount;
	}

	/**
	 * Static, so it outlives any single screen and stays set until a caller replaces it.
	 */
	public static SelectSuccess selectSuccess;

    private boolean isNeedResume = false;

    public boolean isNeedResume() {
        return isNeedResume;
    }

    public void setIsNeedResume(boolean isNeedResume) {
        this.isNeedResume = isNeedResume;
    }
}
