/*
 * Keeps the local app records in step with package installs and removals that the system reports
 * by broadcast. On an added package it shows a toast and deletes the leftover download file named
 * after the package. If a stored version record exists, it clears that record's download entry,
 * marks it installed and saves it. It then sends an "action_light_add" broadcast and registers the
 * app with the platform. On a removed package other than this app itself, it deletes the record,
 * sends "action_reg_delete" and unregisters the app. Each branch reads the package name from the
 * intent's data URI.
 */
package com.alritro.nest.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.market.bean.AppVersionBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.dao.AppVersionBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.nest.market.utils.SwitchApp;

import java.io.File;

/**
 * app安装广播
 *
 */
public class AppInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//获取包管理对象
		context.getPackageManager();
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {

			//安装成功
			String packageName = intent.getData().getSchemeSpecificPart();
			NSMeapToast.showToast(context,"安装成功"+packageName);

			//删除apk
			NSMeapLogger.e("..............安装成功。。。。。。。。。。。。。。。。。。。");
			// The downloaded file is looked for in the default download directory under a name
			// equal to the package name, with no extension added.
			String apkPath = FilePathUtil.getDefaultDownLoadPath(context) + File.separator + packageName;
			NSMeapLogger.i("apkPath :: " + apkPath);
			if(!TextUtils.isEmpty(apkPath)){
				File resultFile = new File(apkPath);
				if(resultFile.exists()){
					FileSafeDelete.deleteFile(resultFile);
				}
			}

			// The version record is keyed by package name; with no record, nothing past the file
			// cleanup runs for this install.
			AppVersionBean appBean = AppVersionBeanDao.getAppVersionBean(context, packageName);
			if(appBean!=null){
				if (appBean.getAppUrl() != null && !TextUtils.isEmpty(apkPath)) {
					//删除缓存信息
					NSMeapDownloadHelper nsDownloadHelper = NSMeapDownloadHelper
							.getInstance(context, FilePathUtil.getDefaultDataBasePath(context));
					nsDownloadHelper.deleteDownLoadBeanByUrl(appBean.getAppUrl(), null);
				}
				// The record is set to fixed installed-state values, then converted by
				// SwitchApp.versionApp before it is saved and registered.
				appBean.setCacheIndex(2);
				appBean.setInstalled(true);
				appBean.setUpgrade(0);
				appBean.setStatus("1");
				AppBeanDao.saveOrUpdate(context, SwitchApp.versionApp(appBean));
				Intent lightAppIntent = new Intent();
				lightAppIntent.setAction("action_light_add");
				lightAppIntent.putExtra("appkey", appBean.getAppKey());
				context.sendBroadcast(lightAppIntent);
				//平台应用注册
				AppBeanOperate.lightAppReg(SwitchApp.versionApp(appBean), context);
			}
		}

		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			//卸载
			String packageName = intent.getData().getSchemeSpecificPart();
			NSMeapToast.showToast(context,"卸载成功"+packageName);
			//作为本地数据库的删除
			if(!context.getPackageName().equals(packageName)){
				AppBeanDao.deleteByKey(context,packageName);
				Intent lightAppIntent = new Intent();
				lightAppIntent.setAction("action_reg_delete");
				lightAppIntent.putExtra("appkey", packageName);
				context.sendBroadcast(lightAppIntent);
				//平台应用删除
				AppBeanOperate.appUnReg(packageName, context);
			}
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
			//覆盖:覆盖时会先发送卸载再发送安装
			intent.getData().getSchemeSpecificPart();
		}

	}
}
