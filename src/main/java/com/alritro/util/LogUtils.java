package com.alritro.util;

import com.alritro.meap.core.util.NSMeapLogger;

/**
 * 通讯录部分的日志，写入 SDK 日志
 */
public final class LogUtils {

	/**
	 * Every message from this class is logged under this tag.
	 */
	private static final String TAG = "UcLibrary";

	private LogUtils() {
	}

	public static void d(String msg) {
		NSMeapLogger.d(TAG, msg);
	}

	public static void i(String msg) {
		NSMeapLogger.i(TAG, msg);
	}

	public static void e(String msg) {
		NSMeapLogger.e(TAG, msg);
	}
}
