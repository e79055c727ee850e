package com.alritro.meap.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SharedUtil {

	/**
	 * Protected so that the class can be subclassed.
	 */
	protected SharedUtil() {
	}

	private static SharedPreferences sp(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String file, String key, String value) {
		// commit writes synchronously. Its success result is ignored by the put methods.
		sp(context, file).edit().putString(key, value).commit();
	}

	/** 未保存时返回 "" */
	public static String getString(Context context, String file, String key) {
		return sp(context, file).getString(key, "");
	}

	public static boolean deleteString(Context context, String file, String key) {
		return sp(context, file).edit().remove(key).commit();
	}

	public static void putInt(Context context, String file, String key, int value) {
		sp(context, file).edit().putInt(key, value).commit();
	}

	/** 未保存时返回 -1 */
	public static int getInt(Context context, String file, String key) {
		// -1 marks a missing key, so a stored -1 cannot be told apart from one.
		return sp(context, file).getInt(key, -1);
	}

	public static void putLong(Context context, String file, String key, long value) {
		sp(context, file).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String file, String key) {
		// Unlike getInt, a missing key reads as 0.
		return sp(context, file).getLong(key, 0L);
	}

	public static void clear(Context context, String file) {
		sp(context, file).edit().clear().commit();
	}
}
