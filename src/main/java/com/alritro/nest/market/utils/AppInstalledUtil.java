/*
 * Answers install questions and starts apps for the market. Native apps are checked and launched
 * through PackageManager by package name, while light apps are checked through files in the
 * directories from AppBeanOperate or through AppBeanDao rows. Light-app launches go to
 * LightManager, with the launch call wrapped so an exception is printed rather than thrown.
 */
package com.alritro.nest.market.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tordara.analysis.AlriTroStaticAgent;
import com.alritro.light.model.NSMeapIntent;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.light.LightManager;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.message.model.MessageContentBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 判断app安装状态
 */
public class AppInstalledUtil {

	/**
	 * 判断应用是否安装
	 * @param context
	 * @param packageName 包名
	 * @return 安装,true，没安装，false
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean installed = false;

		// A null or empty name returns false without asking the package manager.
		if ((packageName == null) || packageName.equals("")) {
			return installed;
		}

		try {
			// GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept, so
			// those still count as installed.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * 判断应用是否安装
	 * @param context
	 * @param packageName 包名
	 * @param xml xml文件名
	 * @return 安装,true，没安装，false
	 */
	public static boolean isAppInstalled(Context context, String packageName,String xml) {
		boolean installed = false;

		if ((packageName == null) || packageName.equals("")) {
			return installed;
		}

		// getFilePath creates the APPFile directory as a side effect; only the presence of the
		// named file decides the result.
		final String path = AppBeanOperate.getFilePath(context, packageName);
		File file = new File(path + xml);
		if (file.exists()) {
			installed = true;
		}

		return installed;
	}

	/**
	 * 按应用类型判断应用是否安装
	 * @param context
	 * @param appKey appKey
	 * @param appType 应用类型
	 * @return 安装,true，没安装，false
	 */
	public static boolean checkAppInstalled(Context context, String appKey,String appType) {
		boolean installed = false;

		// A null or empty key, or an empty type, returns false.
		if ((appKey == null) || appKey.equals("") || TextUtils.isEmpty(appType)) {
			return installed;
		}
		// Same dispatch as AppBeanOperate.checkInstalled, but by appKey and type strings instead
		// of a bean.
		if("3".equals(appType)){
			 installed = isAppInstalled(context, appKey, "main.xml");
		}else if("4".equals(appType)){
			 installed = AppBeanDao.isExists(context, appKey);
		}else{
			 installed = isAppInstalled(context, appKey);
		}


		return installed;
	}


	/**
	 * 判断缓存的临时目录是否存在
	 * @param context
	 * @param packageName 包名
	 * @param xml xml文件名
	 * @return 安装,true，没安装，false
	 */
	public static boolean isTempAppInstalled(Context context, String packageName,String xml) {
		boolean installed = false;

		if ((packageName == null) || packageName.equals("")) {
			return installed;
		}

		// Looks in root/light/appKey/temp/, which getTempFilePath also creates if it is missing.
		final String path = AppBeanOperate.getTempFilePath(context, packageName);
		File file = new File(path + xml);
		if (file.exists()) {
			installed = true;
		}

		return installed;
	}

	/**
	 * 得到手机上所有安装的应用信息列表
	 *
	 * @param ctx
	 *            上下文
	 * @return 获取得到的所有应用信息列表
	 */
	public static List<PackageInfo> getAllApps(Context ctx) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		// 获取手机中所有的包
		List<PackageInfo> paklist = ctx.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// 判断是否为系统级应用
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				apps.add(pak);
			}
		}
		return apps;
	}

	/**
	 * 根据包名启动应用
	 *
	 * @param context
	 *            上下文
	 * @param packageName
	 *            包名
	 */
	public static void startAppByPackageName(Context context,
			String packageName) {
		// The app start is recorded before launching; the cast requires the context to be an
		// Activity.
		AlriTroStaticAgent.onAppStart(((Activity)context).getApplication(), packageName);
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			// getLaunchIntentForPackage returns null when the package has no launchable activity,
			// so a toast is shown instead of starting anything.
			if (intent != null) {
				context.startActivity(intent);
			} else {
				NSMeapToast.showToast(context, "没有找到应用");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 根据AppBean启动应用
	 * @param context
	 * @param info
	 */
	public static void startAppByAppBean(Context context, AppBean info){
		NSMeapLogger.e("startAppByAppBean start................");
		try {
			// LightManager performs the launch; any exception is printed and the finish log still
			// runs.
			LightManager.getIntance().startLightApp(context, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NSMeapLogger.e("startAppByAppBean finish................");
	}

	/**
	 * 根据AppBean启动应用（带消息）
	 * @param context
	 * @param info
	 */
	public static void startAppByAppBeanWithMessage(Context context,
			AppBean info, MessageContentBean mcb) {
		NSMeapLogger.e("startAppByAppBean start................");
		try {
			LightManager.getIntance().startLightApp(context, info, mcb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NSMeapLogger.e("startAppByAppBean finish................");
	}

	/**
	 * 根据AppBean启动应用（带pushID）
	 * @param context
	 * @param info
	 */
	public static void startAppByAppBeanWithPushID(Context context,
			AppBean info, String pushID, MessageContentBean mcb) {
		NSMeapLogger.e("startAppByAppBean start................");
		try {
			LightManager.getIntance().startLightApp(context, info, pushID, mcb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NSMeapLogger.e("startAppByAppBean finish................");
	}

	/**
	 * 根据AppBean启动应用（带NSMeapIntent）
	 * @param context
	 * @param info
	 */
	public static void startAppByAppBeanWithNSMeapIntent(Context context,
			AppBean info, NSMeapIntent nsMeapIntent) {
		NSMeapLogger.e("startAppByAppBean start................");
		try {
			LightManager.getIntance().startLightApp(context, info, nsMeapIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NSMeapLogger.e("startAppByAppBean finish................");
	}

	/**
	 * 根据AppBean启动应用
	 * @param context
	 * @param info
	 */
	public static void startAppByAppBeanWithIntent(Context context,
			AppBean info, MessageContentBean messageContentBean) {
		// Makes the same LightManager call as startAppByAppBeanWithMessage, passing the message
		// bean.
		NSMeapLogger.e("startAppByAppBean start................");
		try {
			LightManager.getIntance().startLightApp(context, info, messageContentBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NSMeapLogger.e("startAppByAppBean finish................");
	}

	/**
	 * 按照包名获得应用的版本号
	 * @param context
	 * @return
	 */
	public static int getVersion(Context context, String packageName) {
		// Returns 0 when the package is not found or the lookup fails.
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

}
