package com.alritro.nest.market.dao;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.bean.AppBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地已安装应用（LocalApp.db 的 RMADAppModel 表）的读写
 */
public class AppBeanDao {

	/**
	 * 根据appKey获取应用，不存在时返回null
	 */
	public static AppBean getAppBean(Context context, String appKey) {
		try {
			// Looked up by id with appKey, so appKey is the table's id. A DB error also yields
			// null, so null does not prove the app is absent.
			return SingleDB.getInstance(context).findById(AppBean.class, appKey);
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存或更新应用，成功返回true
	 */
	public static boolean saveOrUpdate(Context context, AppBean appBean) {
		try {
			SingleDB.getInstance(context).saveOrUpdate(appBean);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除应用，成功返回true
	 */
	public static boolean deleteByKey(Context context, String appKey) {
		try {
			// Returns true even when no row matched; only a DB error yields false.
			SingleDB.getInstance(context).delete(AppBean.class, WhereBuilder.b("appKey", "=", appKey));
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isExists(Context context, AppBean appBean) {
		// A null bean counts as not stored.
		return appBean != null && isExists(context, appBean.getAppKey());
	}

	public static boolean isExists(Context context, String appKey) {
		// A read error also reads as not existing.
		return getAppBean(context, appKey) != null;
	}

	/**
	 * 按名称模糊查询本地应用
	 */
	public static List<AppBean> getSearchList(Context context, String keyword) {
		List<AppBean> list = null;
		try {
			// The keyword is wrapped in % wildcards, so "mail" matches "My mail". A % or _ inside
			// the keyword also acts as a wildcard.
			list = SingleDB.getInstance(context).findAll(
					Selector.from(AppBean.class).where("appName", "like", "%" + keyword + "%"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Empty on error or no match, never null.
		return list == null ? new ArrayList<AppBean>() : list;
	}

	/**
	 * 设置应用是否在"我的应用"中显示（1显示，0不显示）
	 */
	public static void changeShow(Context context, String appKey, int isShow) {
		AppBean appBean = getAppBean(context, appKey);
		if (appBean != null) {
			appBean.setIsShow(isShow);
			saveOrUpdate(context, appBean);
		}
	}

	/**
	 * 首页配置的应用为强制安装（1），其余本地应用取消强制（0）
	 */
	public static void changeEnforce(Context context, List<MenuItem> items) {
		// Null or empty items clear enforce on every local app.
		Set<String> keys = new HashSet<String>();
		if (items != null) {
			for (MenuItem item : items) {
				keys.add(item.getKey());
			}
		}
		try {
			List<AppBean> apps = SingleDB.getInstance(context).findAll(AppBean.class);
			if (apps == null) {
				return;
			}
			for (AppBean app : apps) {
				int enforce = keys.contains(app.getAppKey()) ? 1 : 0;
				// Only rows whose flag changes are written back.
				if (app.getEnforce() != enforce) {
					app.setEnforce(enforce);
					SingleDB.getInstance(context).saveOrUpdate(app);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
