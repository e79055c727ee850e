package com.alritro.nest.market.dao;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.alritro.nest.market.bean.AppVersionBean;

/**
 * 应用版本暂存表（LocalApp.db 的 RMADAppVersionModel 表）的读写
 */
public class AppVersionBeanDao {

	/**
	 * Keyed by appKey. Returns null both when the row is missing and on a DB error.
	 */
	public static AppVersionBean getAppVersionBean(Context context, String appKey) {
		try {
			return SingleDB.getInstance(context).findById(AppVersionBean.class, appKey);
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * False only on a DB error.
	 */
	public static boolean saveOrUpdate(Context context, AppVersionBean appVersionBean) {
		try {
			SingleDB.getInstance(context).saveOrUpdate(appVersionBean);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}
}
