package com.alritro.meap.core.dynamic.permissions;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritro.meap.core.dynamic.permissions.exception.NSMeapDyPermissionException;

/**
 * 应用权限随登录用户切换：记录当前用户，注销时清除
 */
public final class NSMeapDynamicPermissionManager {

	private static final String FILE = "meap_dynamic_permission";
	private static final String KEY_USER = "userId";
	private static NSMeapDynamicPermissionManager instance;

	private final SharedPreferences sp;

	private NSMeapDynamicPermissionManager(Context context) {
		sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * The application context is used when there is one, so the singleton does not keep an
	 * Activity alive. The first caller's context is kept for the life of the process.
	 */
	public static synchronized NSMeapDynamicPermissionManager getIntance(Context context) {
		if (instance == null) {
			instance = new NSMeapDynamicPermissionManager(context.getApplicationContext() == null ? context : context.getApplicationContext());
		}
		return instance;
	}

	public void login(String userId) {
		// commit() writes before returning, so getUserId sees the new user at once.
		sp.edit().putString(KEY_USER, userId).commit();
	}

	public String getUserId() {
		return sp.getString(KEY_USER, null);
	}

	public void logout() throws NSMeapDyPermissionException {
		// Logging out with no stored user throws instead of doing nothing.
		if (getUserId() == null) {
			throw new NSMeapDyPermissionException("no user logged in");
		}
		sp.edit().remove(KEY_USER).commit();
	}
}
