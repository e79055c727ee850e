/*
 * Runs a background Android service that connects client apps to a native push engine. Intents
 * arriving in onStartCommand are queued to a handler on a dedicated HandlerThread, and
 * onHandleIntent dispatches them by action: register, unregister, decide which installed package
 * hosts the master service, or schedule a reconnect. Engine results enter through
 * sendRequestAckMsg and sendMsgInfoMsg, which post to the same handler. handleInternalMsg then
 * routes them to broadcasts that require the target package's MESSAGE permission. mContext,
 * mServiceHandler and engineAdapter are static and shared by every static helper, so onCreate must
 * run before any of them is used.
 */
package com.torlazo.hpe;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torlazo.hpe.jni.HpnsEngineAdapter;
import com.torlazo.hpe.receiver.HpnsMediaStateReceiver;
import com.torlazo.hpe.receiver.HpnsNetworkStateReceiver;
import com.torlazo.hpe.receiver.HpnsPostRspReceiver;
import com.torlazo.hpe.struct.SHpnsRegInfo;
import com.torlazo.hpe.util.HpnsTimer;

import java.util.List;

import unnamed.CrashHandler2;
import unnamed.EngineInitTask;
import unnamed.Logger2;
import unnamed.PhoneUtil;
import unnamed.ReconnectRunnable;
import unnamed.ServiceHandler;
import unnamed.StartupHelper;

public class Service extends android.app.Service {
	private HpnsNetworkStateReceiver mNetworkReceiver;
	private HpnsMediaStateReceiver mMediaReceiver;
	private HpnsPostRspReceiver mPostRspReceiver;
	private String mThreadName;
	private boolean mStopping;
	private int mSeedValue = 1961;
	/**
	 * This class never assigns these endpoint fields, so within this file they keep their
	 * empty-string and zero defaults.
	 */
	public static String pushServerIp = "";
	public static String nmsServerIp = "";
	public static int nmsServicePort = 0;
	public static int pushServerPort = 0;
	public static int updownPort = 0;
	/**
	 * Counts constructed instances so each thread name gets a distinct numeric suffix.
	 */
	private static int gCount = 0;
	/**
	 * Shared engine bridge; most paths check it for null before use, and onDestroy sets it back to
	 * null after destroying the engine.
	 */
	public static HpnsEngineAdapter engineAdapter = null;
	/**
	 * Set in onCreate from the worker HandlerThread and quit in onDestroy, which ends that
	 * thread's message loop.
	 */
	private volatile Looper mServiceLooper;
	/**
	 * Static, so it holds the handler of the most recently created instance and is read by the
	 * static send helpers.
	 */
	private static ServiceHandler mServiceHandler;
	/**
	 * The application context, assigned only in onCreate; the static helpers read it and need that
	 * assignment to have happened first.
	 */
	private static Context mContext;

	/**
	 * Builds the worker thread name from the id and an incremented counter, e.g. the first default
	 * instance gets "HPNService-DynamicThreadId-1".
	 */
	private Service(String threadId) {
		String name = "HPNService-" + threadId
				+ "-" + ++gCount;
		Logger2.info("HpnsService", "Intent service name: " + name);
		this.mThreadName = name;
	}

	public Service() {
		this("DynamicThreadId");
	}

	/**
	 * DONT_KILL_APP keeps the hosting process alive while the component is disabled; the service
	 * cannot be started again until enableService re-enables it.
	 */
	public static void disableService(Context context) {
		if (context == null) {
			Logger2.error("HpnsService", "disableService | context is null!");
		} else {
			ComponentName componentName = new ComponentName(context,
					com.torlazo.hpe.Service.class);
			context.getPackageManager().setComponentEnabledSetting(
					componentName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * Delivers a pushed payload to the owning app: it reads the SHpnsRegInfo stored under
	 * "mailId", resolves the app id to a package, then broadcasts the payload.
	 */
	private static void doMessageFromEngine(Message msg) {
		SHpnsRegInfo info = (SHpnsRegInfo) msg.getData().getSerializable(
				"mailId");
		if (info == null) {
			Logger2.error("HpnsService", "doMessageFromEngine | regInfo is null!");
			return;
		}

		int id = info.getAppId();
		String message = info.getPayLoad();
		// These two app ids get no broadcast
		if ((id != 1073938516) && (id != 1074136085)) {
			// A package name is only found if a mapping was saved earlier, for instance by
			// saveAppPackage during registration; without one the message is dropped.
			String packageName = PhoneUtil.getPackageNameByAppId(mContext, id);
			if (TextUtils.isEmpty(packageName)) {
				Logger2.error("HpnsService", "doMessageFromEngine | packageName is empty!");
				return;
			}

			// For package "com.example.app" this becomes "com.example.app.permission.MESSAGE";
			// only receivers holding that permission get the broadcast.
			String permission = packageName + ".permission.MESSAGE";
			Logger2.info("HpnsService", "doMessageFromEngine | appId="
					+ id + ", packageName="
					+ packageName);
			Intent intent = new Intent().setAction(
					"com.nq.hpns.android.intent.RECEIVE").putExtra("message", message);
			mContext.sendBroadcast(intent, permission);
			Logger2.info("HpnsService",
					"new message:" + message
							+ ", broadcast with permission:" + permission);
		}
	}

	/**
	 * Reports a registration outcome from the engine. It records the result for every app id, then
	 * broadcasts to the app with an action chosen by msgId.
	 */
	private static void doRegistrationFromEngine(Message msg) {
		SHpnsRegInfo info = (SHpnsRegInfo) msg.getData().getSerializable("mailId");
		if (info == null) {
			Logger2.error("HpnsService", "doRegistrationFromEngine | regInfo is null!");
			return;
		}

		String regId = info.getRegId();
		int msgId = info.getMsgId();
		int code = info.getCode();
		int appId = info.getAppId();
		Logger2.info("HpnsService", "doRegistrationFromEngine | appId="
				+ appId + ", code=" + code
				+ ", packageName="
				+ PhoneUtil.getPackageNameByAppId(mContext, appId));

		// Asks the engine for channel id and version here; the returned values are not used in
		// this method.
		if (engineAdapter != null) {
			engineAdapter.nmsGetchannelId();
			engineAdapter.nmsGetVersion();
		}

		// Runs before the excluded-id check, so results for the two skipped app ids are still
		// recorded.
		StartupHelper.recordRegResult(mContext.getPackageName(), appId, regId, code);
		// These two app ids get no broadcast
		if ((appId == 1073938516) || (appId == 1074136085)) {
			return;
		}

		// msgId selects the action: 1 sends REGISTRATION, 3 sends UNREGISTER and 4 sends
		// REGIDCHANGED; any other value is only logged.
		if (msgId == 1) {
			regResult2App(appId, regId, code,
					"com.nq.hpns.android.intent.REGISTRATION");
			return;

		}

		if (msgId == 3) {
			regResult2App(appId, regId, code,
					"com.nq.hpns.android.intent.UNREGISTER");
			return;
		}

		if (msgId == 4) {
			regResult2App(appId, regId, code,
					"com.nq.hpns.android.intent.REGIDCHANGED");
			return;
		}

		Logger2.error("HpnsService", "doRegistrationFromEngine | msgId(" + msgId + ") is UNKNOWN!");
	}

	/**
	 * Installs CrashHandler2 as the process-wide default handler unless manifest metadata turns it
	 * off. With no metadata bundle the flag stays true, and if the package lookup fails the flag
	 * also stays true.
	 */
	public static void enableExceptionHandler(Service service, Context context) {
		boolean openException = true;
		ApplicationInfo appInfo = null;
		try {
			PackageManager pm = context.getPackageManager();
			appInfo = pm.getApplicationInfo(service.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				// Bundle.getBoolean returns false for a missing key, so metadata that exists but
				// lacks "OpenException" disables the handler.
				openException = appInfo.metaData.getBoolean("OpenException");
			}
			Logger2.info("HpnsService", "hpns Set Getting Exception:" + openException);
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.error("HpnsService", "hpns Get OpenExcetion form manifest fail");
			e.printStackTrace();
		}
		if (openException) {
			Logger2.info("HpnsService", "hpns Exception entry");
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler2(service));
		}
	}

	public static Context getContext() {
		return mContext;
	}

	public static Context getContext2() {
		return mContext;
	}

	public static int getSeedValue(Service service) {
		return service.mSeedValue;
	}

	// Returns -1 without context, 0 if not running, 1 if run by this package, 2 if run by another package
	public static int hasRunningService(Context context) {
		// Stays 0 when no matching service is found or when the scan throws, since the catch below
		// keeps the current value.
		int ret = 0;
		if (context == null) {
			Logger2.error("HpnsService", "hasRunningService | context is null!");
			ret = -1;
			return ret;
		}

		String currentPackageName = context.getPackageName();
		// Only the first 500 running services reported by the system are scanned.
		List<ActivityManager.RunningServiceInfo> serviceInfoList = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(
				500);
		try {
			for (int i = 0; i < serviceInfoList.size(); i++) {
				ActivityManager.RunningServiceInfo serviceInfo = serviceInfoList
						.get(i);
				// Matches on the fully qualified class name, so copies of this service bundled in
				// other packages are also found.
				String serviceName = serviceInfo.service.getClassName();
				String processName = serviceInfo.process;
				if (serviceName.equals("com.torlazo.hpe.Service")) {
					// Tells this package from others by comparing the service's process name with
					// the package name, which match when the process name is the default.
					if (processName.equals(currentPackageName)) {
						ret = 1;
						Logger2.info("HpnsService", context,
								"hasRunningService | currentPackage "
										+ processName
										+ " has component " + serviceName);
					} else {
						ret = 2;
						Logger2.info("HpnsService", context,
								"hasRunningService | anotherPackage "
										+ processName
										+ " has component "
										+ serviceName
										+ ", current version:8");
					}

					// Stops at the first matching service, so the result reflects that entry only.
					break;
				}
			}
		} catch (Exception e) {
			Logger2.info(e);
		}

		return ret;
	}

	/**
	 * Routes a queued engine result by arg1: 2 goes to registration handling and 4 goes to payload
	 * delivery, matching the values set by sendRequestAckMsg and sendMsgInfoMsg.
	 */
	public static void handleInternalMsg(Service service, Message msg) {
		if (msg == null) {
			Logger2.error("HpnsService", mContext, "onHandleInternalMsg | msg is null!");
			return;
		}

		Logger2.info("HpnsService", "onHandleInternalMsg | msgType:" + msg.arg1);
		switch (msg.arg1) {
		case 2:
			doRegistrationFromEngine(msg);
			return;
		case 4:
			doMessageFromEngine(msg);
			return;
		default:
			Logger2.error("HpnsService", "onHandleInternalMsg | msg is UNKNOWN!");
			return;
		}
	}

	public static boolean isStopping(Service service) {
		return service.mStopping;
	}

	/**
	 * Sends the RECONNECT broadcast without a permission, so any registered receiver can get it.
	 */
	public static void notifyReConnect(Service service) {
		Intent intent = new Intent("com.nq.hpns.android.intent.RECONNECT");
		mContext.sendBroadcast(intent);
		Logger2.info("HpnsService", mContext,
				"notifiyReConnect | sendBroadcast, action=com.nq.hpns.android.intent.RECONNECT");
	}

	/**
	 * Registers at most once per instance: a non-null field means already registered. onDestroy
	 * unregisters the receiver and clears the field.
	 */
	public static void regMediaStateReceiver(Service service) {
		if (service.mMediaReceiver != null) {
			Logger2.error("HpnsService", "mediaStaticReceiver is running, so ignore this req.");
		} else {
			service.mMediaReceiver = new HpnsMediaStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.MEDIA_EJECT");
			filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
			filter.addAction("android.intent.action.MEDIA_MOUNTED");
			// Media intents carry a file: URI, and a filter without a data scheme would not match
			// intents that have data.
			filter.addDataScheme("file");
			service.registerReceiver(service.mMediaReceiver, filter);
		}
	}

	public static void regNetworkStateReceiver(Service service) {
		if (service.mNetworkReceiver != null) {
			Logger2.error("HpnsService", "regNetworkStateReceiver | network receiver is running, so ignore this req.");
		} else {
			service.mNetworkReceiver = new HpnsNetworkStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED");
			service.registerReceiver(service.mNetworkReceiver, filter);
		}
	}

	public static void regPostRspReceiver(Service service) {
		if (service.mPostRspReceiver != null) {
			Logger2.error("HpnsService", "mPostRspReceiver is running, so ignore this req.");
		} else {
			service.mPostRspReceiver = new HpnsPostRspReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.hpns.android.intent.POSTRESPONSE");
			service.registerReceiver(service.mPostRspReceiver,
					filter);
		}
	}

	/**
	 * Sends a registration-style result to the app that owns appId. It returns quietly, with a log
	 * entry only, if the id is not positive, the action is empty or no package is mapped.
	 */
	private static void regResult2App(int appId, String regId, int regResult, String action) {
		if (appId <= 0) {
			Logger2.error("HpnsService", "regResult2App | appId <= 0!");
			return;
		}
		if (TextUtils.isEmpty(action)) {
			Logger2.error("HpnsService", "regResult2App | action is empty!");
			return;
		}

		String packageName = PhoneUtil.getPackageNameByAppId(mContext, appId);
		if (TextUtils.isEmpty(packageName)) {
			Logger2.error("HpnsService", "regResult2App | packageName is empty!");
			return;
		}

		String permission = packageName + ".permission.MESSAGE";
		Intent intent = new Intent().setAction(action)
				.putExtra("registration_id", regId).putExtra("code", regResult);
		mContext.sendBroadcast(intent, permission);
		Logger2.info("HpnsService", "Register hpns successfully, regId:"
				+ regId);
		Logger2.info("HpnsService", "regResult2App | sendBroadcast, regId:" + regId
				+ ", action:" + intent.getAction() + ", permission:"
				+ permission);
		return;
	}

	// Always clears the flag; the argument is ignored
	public static boolean resetStopping(Service service, boolean stopping) {
		service.mStopping = false;
		return false;
	}

	/**
	 * Queues a pushed message for the worker thread instead of handling it on the calling thread;
	 * if the handler does not exist yet, the message is logged and dropped.
	 */
	public static void sendMsgInfoMsg(SHpnsRegInfo regInfo) {
		if (regInfo == null) {
			Logger2.error("HpnsService", mContext, "sendMsgInfoMsg | regInfo is null!");
		} else if (mServiceHandler == null) {
			Logger2.error("HpnsService", mContext, "sendMsgInfoMsg is null!");
		} else {
			try {
				Message noticeMsg = mServiceHandler.obtainMessage();
				// what 1 marks an internal engine message; arg1 4 sends it to doMessageFromEngine
				// in handleInternalMsg.
				noticeMsg.what = 1;
				noticeMsg.arg1 = 4;
				Bundle bundle = new Bundle();
				bundle.putSerializable("mailId", regInfo);
				noticeMsg.setData(bundle);
				mServiceHandler.sendMessage(noticeMsg);
			} catch (Exception e) {
				Logger2.error(e);
			}
		}
	}

	/**
	 * Queues a registration acknowledgement for the worker thread, like sendMsgInfoMsg, but for
	 * registration results.
	 */
	public static void sendRequestAckMsg(SHpnsRegInfo regInfo) {
		if (regInfo == null) {
			Logger2.error("HpnsService", mContext, "sendRequestAckMsg | regInfo is null!");
		} else if (mServiceHandler == null) {
			Logger2.error("HpnsService", mContext, "mServiceHandler is null!");
		} else {
			try {
				Message noticeMsg = mServiceHandler.obtainMessage();
				noticeMsg.what = 1;
				// arg1 2 sends it to doRegistrationFromEngine in handleInternalMsg.
				noticeMsg.arg1 = 2;
				Bundle bundle = new Bundle();
				bundle.putSerializable("mailId", regInfo);
				noticeMsg.setData(bundle);
				mServiceHandler.sendMessage(noticeMsg);
			} catch (Exception e) {
				Logger2.error(e);
			}
		}
	}

	public static void enableService(Context context) {
		if (context == null) {
			Logger2.error("HpnsService", "enableService | context is null!");
		} else {
			ComponentName serviceName = new ComponentName(context,
					Service.class);
			context.getPackageManager().setComponentEnabledSetting(serviceName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * Handles one start intent per call by action. Every failed validation returns early without
	 * stopping the service; only an unknown action calls stopSelf. A null intent, which can arrive
	 * after a sticky restart, is only logged.
	 */
	public final void onHandleIntent(Intent intent) {
		if (intent == null) {
			Logger2.error("HpnsService", mContext, "onHandleIntent | Intent is null!");
			return;
		}

		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			Logger2.error("HpnsService", mContext, "onHandleIntent | Action is empty!");
			return;
		}
		Logger2.info("HpnsService", mContext,
				"onHandleIntent | Service receive action=" + action);
		// CHECK compares another package's version with this one and broadcasts which package
		// should be master.
		if ("com.nq.hpns.android.intent.CHECK".equals(action)) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				Logger2.error("HpnsService", mContext,
						"checkMasterService | bundle is null!");
				return;
			}
			String targetPackageName = bundle.getString("packageName");
			if (TextUtils.isEmpty(targetPackageName)) {
				Logger2.error("HpnsService", mContext,
						"checkMasterService | targetPackageName is null!");
				return;
			}
			String currentPackageName = mContext.getPackageName();
			if (TextUtils.isEmpty(currentPackageName)) {
				Logger2.error("HpnsService", mContext,
						"checkMasterService | currentPackageName is null!");
				return;
			}
			// A request from this same package is ignored, so a service never competes with
			// itself.
			if (targetPackageName.equals(currentPackageName)) {
				Logger2.error("HpnsService", mContext,
						"checkMasterService | ignore req from currentPackage");
				return;
			}
			boolean isNewVersion = false;
			if (bundle == null) {
				Logger2.error("HpnsService", mContext,
						"isNewVersion | bundle is null!");
			} else {
				int targetVersion = bundle.getInt("version");
				if (targetVersion < 0) {
					Logger2.error("HpnsService", mContext,
							"isNewVersion | targetVersion(" + targetVersion
									+ ") is error!");
				} else {
					Logger2.info("HpnsService", mContext,
							"isNewVersion | targetVersion="
									+ targetVersion + ", current version=8");
					// For example, a caller reporting version 5 when SDK.mCurrentVersion is 4
					// makes the caller the new master; equal versions keep this package as master.
					if (targetVersion > SDK.mCurrentVersion) {
						isNewVersion = true;
					}
				}
			}
			Intent masterIntent = new Intent("com.nq.hpns.android.intent.MASTERCHANGED");
			if (isNewVersion) {
				Logger2.info("HpnsService", mContext,
						"checkMasterService | targetPackage(" + targetPackageName
								+ ") has a new version("
								+ bundle.getInt("version")
								+ "), so disable current service("
								+ currentPackageName + "), and stop self.");
				// The component is disabled and the master recorded before stopSelf. mStopping is
				// set first so code that checks isStopping can see the shutdown.
				com.torlazo.hpe.Service.disableService(mContext);
				PhoneUtil.saveMasterPackage(mContext, targetPackageName);
				masterIntent.putExtra("master", targetPackageName);
				masterIntent.putExtra("version", bundle.getInt("version"));
				mStopping = true;
				stopSelf();
			} else {
				masterIntent.putExtra("master", currentPackageName);
				masterIntent.putExtra("version", SDK.mCurrentVersion);
			}
			// MASTERCHANGED is broadcast in both cases and names whichever package won, with its
			// version.
			mContext.sendBroadcast(masterIntent);
			Logger2.info("HpnsService", mContext,
					"checkMasterService | sendBroadcast, action=com.nq.hpns.android.intent.MASTERCHANGED");
			return;
		}
		// A "checkmaster" extra equal to "yes" only triggers the master check and skips
		// registration.
		if ("com.nq.hpns.android.intent.REGISTER".equals(action)) {
			String checkM = intent.getExtras() == null ? null
					: (String) intent.getExtras().get("checkmaster");
			Log.i("HpnsService", "");
			if ((checkM != null) && (checkM.equals("yes"))) {
				PhoneUtil.checkMaster(mContext);
			} else {
				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					Logger2.error("HpnsService", mContext,
							"doRegister | bundle is null!");
					return;
				}

				// When no packageName extra is given, the package is taken from the "app"
				// PendingIntent's target package.
				String targetPackageName = (String) bundle.get("packageName");
				if (TextUtils.isEmpty(targetPackageName)) {
					PendingIntent pendingIntent = (PendingIntent) bundle
							.get("app");
					if (pendingIntent == null) {
						Logger2.error("HpnsService", mContext,
								"doRegister | targetPackageName is empty!");
						return;
					}
					targetPackageName = pendingIntent.getTargetPackage();
					if (TextUtils.isEmpty(targetPackageName)) {
						Logger2.error("HpnsService", mContext,
								"doRegister | targetPackageName is empty!");
						return;
					}
				}

				// The appId extra must be present as an Integer for this cast and unboxing to
				// work.
				int appId = (Integer) bundle.get("appId");
				if (appId <= 0) {
					Logger2.error("HpnsService", mContext,
							"doRegister | appId(" + appId + "), is error!");
					return;
				}

				String accountId = (String) bundle.get("accountId");
				if (TextUtils.isEmpty(accountId)) {
					Logger2.error("HpnsService", mContext,
							"doRegister | accountId is empty!");
					return;
				}

				// Saves the appId-to-package mapping before the auth request, so later engine
				// results for this appId can find the package to broadcast to.
				PhoneUtil.saveAppPackage(mContext, appId, targetPackageName);
				sendAuthReqToEngine(appId, accountId);
			}
		} else if ("com.nq.hpns.android.intent.UNREGISTER".equals(action)) {
			// UNREGISTER validates the same extras as REGISTER, then sends the request straight to
			// the engine; the saved package mapping is kept.
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				Logger2.error("HpnsService", mContext,
						"failed to process unreg beacause bundle is null!");
				return;
			}

			String targetPackageName = (String) bundle.get("packageName");
			if (TextUtils.isEmpty(targetPackageName)) {
				PendingIntent pIntent = (PendingIntent) bundle.get("app");
				if (pIntent == null) {
					Logger2.error("HpnsService", mContext,
							"failed to process unreg beacause targetPackageName is empty!");
					return;
				}

				targetPackageName = pIntent.getTargetPackage();
				if (TextUtils.isEmpty(targetPackageName)) {
					Logger2.error("HpnsService", mContext,
							"doRegister | targetPackageName is empty!");
					return;
				}
			}

			int appId = (Integer) bundle.get("appId");
			if (appId <= 0) {
				Logger2.error("HpnsService", mContext,
						"failed to process unreg beacause appId(" + appId
								+ "), is error!");
				return;
			}

			String accountId = (String) bundle.get("accountId");
			if (TextUtils.isEmpty(accountId)) {
				Logger2.error("HpnsService", mContext,
						"doRegister | accountId is empty!");
				return;
			}

			if (engineAdapter == null) {
				Logger2.error("HpnsService", "failed to process unreg beacause engineAdapter is null!");
				return;
			}

			engineAdapter.nmsSendUnReqToEngine(appId, accountId);
		} else if ("com.nq.hpns.android.intent.RECONNECT".equals(action)) {
			// RECONNECT is honoured only when it names this package, so one package cannot
			// schedule reconnects in another.
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				Logger2.error("HpnsService", "postDelayedReconnect | bundle is null!");
				return;
			}
			String targetPackageName = bundle.getString("packageName");
			if (TextUtils.isEmpty(targetPackageName)) {
				Logger2.error("HpnsService", mContext,
						"postDelayedReconnect | targetPackageName is null!");
				return;
			}
			String currentPackageName = mContext.getPackageName();
			if (TextUtils.isEmpty(currentPackageName)) {
				Logger2.error("HpnsService", mContext,
						"postDelayedReconnect | currentPackageName is null!");
				return;
			}

			if (!targetPackageName.equals(currentPackageName)) {
				Logger2.info("HpnsService", mContext,
						"postDelayedReconnect | targetPackage does not match currentPackage, so ignore req from current package");
				return;
			}

			// getInt returns 0 for a missing key, so a missing delay means the reconnect runs
			// right away.
			long delayTime = bundle.getInt("delayTime");
			if (delayTime < 0L) {
				Logger2.error("HpnsService", mContext,
						"postDelayedReconnect | delayTime < 0");
				return;
			}

			// The int is widened to long before multiplying, so 30 seconds becomes 30000 ms with
			// no int overflow.
			mServiceHandler.postDelayed(new ReconnectRunnable(this),
					delayTime * 1000L);
			Logger2.info("HpnsService", mContext,
					"postDelayedReconnect | after " + delayTime
							+ "s notifiyReConnect");
		} else {
			// Any action not handled above stops the service.
			Logger2.error("HpnsService", mContext,
					"onHandleIntent | Action is UNKNOWN, stopSelf");
			stopSelf();
		}
	}

	/**
	 * Registers appId with the engine unless a regId is already known for it. In that case it
	 * replies to the app directly with code 0 and does not contact the engine.
	 */
	private static void sendAuthReqToEngine(int appId, String accountId) {
		if (appId <= 0) {
			Logger2.error("HpnsService", "sendAuthReqToEngine | appId <= 0!");
			return;
		}

		if (TextUtils.isEmpty(accountId)) {
			Logger2.error("HpnsService", "sendAuthReqToEngine | accountId is empty!");
			return;
		}

		if (engineAdapter == null) {
			Logger2.error("HpnsService", "sendAuthReqToEngine | engineAdapter is null!");
			return;
		}

		String regId = engineAdapter.nmsQueryRegIdViaAppId(appId);
		if (TextUtils.isEmpty(regId)) {
			engineAdapter.nmsSendAuthReqToEngine(appId, accountId);
		} else {
			// The two excluded app ids get no cached-result broadcast, the same as in
			// doRegistrationFromEngine.
			if ((appId == 1073938516) || (appId == 1074136085))
				return;
			Logger2.info("HpnsService", "sendAuthReqToEngine | query regId is not empty, so does not req engine.");
			regResult2App(appId, regId, 0,
					"com.nq.hpns.android.intent.REGISTRATION");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only works through start intents
		// and broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigns the static context first, because the logging and helper calls below it depend
		// on it.
		mContext = getApplicationContext();
		Logger2.info("HpnsService", mContext, "service onCreate");
		// The worker thread is named from mThreadName, e.g.
		// "IntentService[HPNService-DynamicThreadId-1]".
		HandlerThread handlerThread = new HandlerThread("IntentService["
				+ this.mThreadName + "]");
		handlerThread.start();
		this.mServiceLooper = handlerThread.getLooper();
		mServiceHandler = new ServiceHandler(this, this.mServiceLooper);
		// Engine setup is posted to the worker looper, so it runs off the main thread and ahead of
		// any start message queued later.
		mServiceHandler.post(new EngineInitTask(this));
	}

	@Override
	public void onDestroy() {
		// Quitting the looper first discards work still queued, such as pending delayed
		// reconnects.
		this.mServiceLooper.quit();
		Logger2.info("HpnsService", mContext, "onDestroy");
		this.mStopping = true;
		// Destroys the engine and clears the shared adapter, so static helpers called later see
		// null and log instead of calling into it.
		engineAdapter.nmsSystemDestroy();
		engineAdapter = null;
		if (this.mNetworkReceiver == null) {
			Logger2.error("HpnsService", "unRegNetworkStateReceiver | network receiver is null, so ignore this req.");
		} else {
			unregisterReceiver(this.mNetworkReceiver);
			this.mNetworkReceiver = null;
		}

		if (this.mMediaReceiver == null) {
			Logger2.error("HpnsService", "mMediaStateReceiver  receiver is null, so ignore this req.");
		} else {
			unregisterReceiver(this.mMediaReceiver);
			this.mMediaReceiver = null;
		}

		if (this.mPostRspReceiver == null) {
			Logger2.error("HpnsService", "mPostRspReceiver  receiver is null, so ignore this req.");
		} else {
			unregisterReceiver(this.mPostRspReceiver);
			this.mPostRspReceiver = null;
		}

		try {
			// The timer receiver is a static field owned by HpnsTimer; the catch keeps a failed
			// unregister from disrupting the rest of shutdown.
			if (HpnsTimer.sTimerReceiver != null) {
				unregisterReceiver(HpnsTimer.sTimerReceiver);
				HpnsTimer.sTimerReceiver = null;
			}
		} catch (Exception e) {
			Logger2.info(e);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Hands the intent and startId to the worker thread as a what-2 message, so intents are
		// handled one at a time in arrival order.
		Message msg = mServiceHandler.obtainMessage();
		msg.what = 2;
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// START_STICKY asks the system to recreate the service after it is killed, which can
		// deliver a null intent that onHandleIntent then logs and ignores.
		return START_STICKY;
	}

}
