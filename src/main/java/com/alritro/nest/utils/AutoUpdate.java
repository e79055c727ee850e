/*
 * Starts a forced version check for the given apps when the device has a network connection. The
 * Handler goes on to AppUpdateRequest, which does the check itself.
 */
package com.alritro.nest.utils;

import android.app.Activity;
import android.os.Handler;

import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.net.AppUpdateRequest;

import java.util.List;

/**
 * 版本检测更新处理方法
 */
public  class AutoUpdate {
	/**
	 * 检测更新
	 * 
	 * @param context
	 *            Activity
	 * @param mHandler
	 *            Handler
	 * @param appbeans
	 *            应用列表
	 */
	public static void update(Activity context, Handler mHandler,
			List<AppBean> appbeans) {
		// Offline, the method returns without creating a request or touching the handler.
		if (NSMeapNetWorkUtil.isNetworkConnected(context)) {
			AppUpdateRequest updateManager = new AppUpdateRequest(context);
			// 强制更新
			updateManager.setForce(true);
			// Any exception from the check is printed and not rethrown, so update never throws
			// from the check.
			try {
				updateManager.checkVersion(mHandler, appbeans);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
