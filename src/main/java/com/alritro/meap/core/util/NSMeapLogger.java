package com.alritro.meap.core.util;

import android.util.Log;

import com.alritro.meap.core.util.log.NSMeapILogger;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 日志：写到 logcat，并交给 {@link #addLogger} 加入的其他日志器（如写文件）
 */
public final class NSMeapLogger {

	private static final String TAG = "NSMEAP";
	private static final List<NSMeapILogger> LOGGERS = new ArrayList<NSMeapILogger>();

	private NSMeapLogger() {
	}

	public static synchronized void addLogger(NSMeapILogger logger) {
		LOGGERS.add(logger);
	}

	private static void log(int level, String tag, String msg) {
		// A null message becomes "null", so Log.println never gets a null text.
		String text = String.valueOf(msg);
		Log.println(level, tag, text);
		List<NSMeapILogger> loggers;
		synchronized (NSMeapLogger.class) {
			// Copied under the lock so the loggers run outside it. A logger may log again or call
			// addLogger without deadlock or ConcurrentModificationException.
			loggers = new ArrayList<NSMeapILogger>(LOGGERS);
		}
		for (NSMeapILogger logger : loggers) {
			logger.log(level, tag, text);
		}
	}

	public static void v(String msg) {
		log(Log.VERBOSE, TAG, msg);
	}

	public static void v(String tag, String msg) {
		log(Log.VERBOSE, tag, msg);
	}

	public static void d(String msg) {
		log(Log.DEBUG, TAG, msg);
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void i(String msg) {
		log(Log.INFO, TAG, msg);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void w(String msg) {
		log(Log.WARN, TAG, msg);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static void e(String msg) {
		log(Log.ERROR, TAG, msg);
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}
}
