/*
 * Chooses, once at class load, whether external storage is mounted and uses it or the system data
 * directory as the storage root, then builds per-app folders beneath it. getAppPath derives a
 * hidden folder named after the package under that root. Each getDefault*Path method appends a
 * fixed subfolder to that folder, creates it when absent and returns its absolute path, or null
 * for a null context. setRootPath and getRootPath share DEFAULT_ROOT_DIRECTORY and also keep it
 * through SharedUtil, so setRootPath must run before getRootPath can return a value.
 */
package com.alritro.meap.core.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 类描述：手机文件路径工具包
 *
 */
public class FilePathUtil {
	
	/**
	 * sdcard路径
	 */
	public static String SDCARD_PATH;
	/**
	 * 默认存储路径,机器有sd卡设置为sd卡路径，没有则为系统路径
	 */
	public static String DEFAULT_STORAGE_DIRECTORY;
	/**
	 * Set only by setRootPath, or lazily by getRootPath from the value SharedUtil holds; it is
	 * null until one of them runs.
	 */
	public static String DEFAULT_ROOT_DIRECTORY;
	/**
	 * 手机系统的路径
	 */
	public static String MEMORY_STORAGE_DIRECTORY;

	static {
		// 判断是否有存储卡，有的话存放在sdcard，没有则存放在手机内存上
		String state = Environment.getExternalStorageState();
		// The check runs once per process, so a card mounted or removed later does not change
		// these fields; only one of SDCARD_PATH and MEMORY_STORAGE_DIRECTORY is assigned and the
		// other stays null.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			SDCARD_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			DEFAULT_STORAGE_DIRECTORY = SDCARD_PATH;
		} else {
			MEMORY_STORAGE_DIRECTORY = Environment.getDataDirectory()
					.getAbsolutePath();
			DEFAULT_STORAGE_DIRECTORY = MEMORY_STORAGE_DIRECTORY;
		}
	}

	/**
	 * 获取sdcard路径或者手机内存路径
	 * 
	 * @return
	 */
	public static String getSdcardPath() {
		// Returns the root chosen at class load rather than a freshly checked card path, so it is
		// the data directory when no card was mounted.
		return DEFAULT_STORAGE_DIRECTORY;
	}

	/**
	 * 
	 * 描述方法作用：隐藏文件夹获取应用路径 .<br>
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppPath(Context context) {
		if (context == null) {
			return null;
		} else {
			if (getSdcardPath() != null) {
				// The leading dot makes a hidden folder, e.g. package a.b gives <root>/.a.b.
				String packageName = "." + context.getPackageName();
				File appFile = new File(
						getSdcardPath() + File.separator + packageName);
				if (!appFile.exists()) {
					appFile.mkdirs(); 
				}
				return appFile.getAbsolutePath();
			}
		}
		return null;
	}
	
	/**
	 *设置文件根路径
	 * @param context
	 * @param token
	 * @param url
	 * @param sign
	 */
	public static void setRootPath(Context context, String token, String url, String sign){
		String companyIP = "";
		if (!TextUtils.isEmpty(sign)) {
			// A non-empty sign adds one more level: token t1 and sign s give <app path>/t1/s,
			// while an empty sign gives <app path>/t1.
			companyIP = File.separator + sign;
		}
		File rootPath = new File(getAppPath(context) + File.separator + token + companyIP);
		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}
		DEFAULT_ROOT_DIRECTORY = rootPath.getAbsolutePath();
		// Saved under the FilePath store and rootPath key so getRootPath can recover it when the
		// static field is empty.
		SharedUtil.putString(context, "FilePath", "rootPath", DEFAULT_ROOT_DIRECTORY);
	}
	
	public static String getRootPath(Context context) {
		// The static field starts null in each new process, so the first call falls back to the
		// value saved by setRootPath.
		if (TextUtils.isEmpty(DEFAULT_ROOT_DIRECTORY)) {
			DEFAULT_ROOT_DIRECTORY = SharedUtil.getString(context, "FilePath", "rootPath");
		}
		return DEFAULT_ROOT_DIRECTORY;
	}

	/**
	 * 
	 * 描述方法作用：获取默认配置文件夹全路径
	 *  <br>
	 * @param context
	 * @return
	 */
	public static String getDefaultConfigPath(Context context) {

		if (context == null) {
			return null;
		} else {
			if (getSdcardPath() != null) {
				// File normalises away the trailing separator, so the returned path ends in
				// /config.
				File out = new File(getAppPath(context) + "/config" + File.separator);
				if (!out.exists()) {
					out.mkdirs();
				}
				return out.getAbsolutePath();
			}

		}
		return null;
	}

	/**
	 * 
	 * 描述方法作用：获取默认下次文件下载路径
	 *  <br>
	 * @param context
	 * @return
	 */
	public static String getDefaultDownLoadPath(Context context) {
		if (context == null) {
			return null;
		} else {
			if (getSdcardPath() != null) {
				File out = new File(getAppPath(context) + "/download");
				if (!out.exists()) {
					out.mkdirs();
				}
				return out.getAbsolutePath();
			}

		}
		return null;
	}

	/**
	 * 
	 * 描述方法作用：获取默认解压文件路径
	 *  <br>
	 * @param context
	 * @return
	 */
	public static String getDefaultUnzipPath(Context context) {
		if (context == null) {
			return null;
		} else {
			if (getSdcardPath() != null) {
				File out = new File(getAppPath(context) + "/unZip");
				if (!out.exists()) {
					out.mkdirs();
				}
				return out.getAbsolutePath();
			}

		}
		return null;
	}

	public static String getDefaultDataBasePath(Context context) {
		if (context == null) {
			return null;
		} else {
			if (getSdcardPath() != null) {
				File out = new File(
						getAppPath(context) + "/database");
				if (!out.exists()) {
					out.mkdirs();
				}
				return out.getAbsolutePath();
			}

		}
		return null;
	}
	/**
	 * 根据用户ID查找数据库缓存目录
	 * @param context
	 * @param userId
	 * @return
	 */
	public static String getDefaultDataBasePath(Context context, String userId) {
		if (context == null) {
			return null;
		} else {
			if (getSdcardPath() != null) {
				// Unlike the one-argument overload, the database folder sits inside a per-user
				// folder, e.g. user u1 gives <app path>/u1/database.
				File out = new File(getAppPath(context) + File.separator + userId
						+ File.separator + "database");
				if (!out.exists()) {
					out.mkdirs();
				}
				return out.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * 
	 * 描述方法作用：获取默认异常缓存全路径
	 *  <br>
	 * @param context
	 * @return
	 */
	public static String getDefaultCrashPath(Context context) {
		if (context == null) {
			return null;
		} else {
			if (getSdcardPath() != null) {
				File out = new File(getAppPath(context)
						+ "/crash");
				if (!out.exists() ) {
					out.mkdirs();
				}
				return out.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * 
	 * 描述方法作用：获取默认存文件路径
	 *  <br>
	 * @param context
	 * @return 默认存文件全路径
	 */
	public static String getDefaultFilePath(Context context) {
		if (context == null) {
			return null;
		} else {
			if (getSdcardPath() != null) {
				File out = new File(getAppPath(context) + "/file");
				if (!out.exists()) {
					out.mkdirs();
				}
				return out.getAbsolutePath();
			}

		}
		return null;
	}
	/**
	 * 
	 * 描述方法作用：获取默认存储字符串路径
	 * @param context
	 * @return
	 */
	public static String getDefaultStrPath(Context context){
		if (context == null) {
			return null;
		}else {
			// Only this method checks getAppPath rather than getSdcardPath, and it calls
			// getAppPath twice, so the exists and mkdirs step there runs twice.
			if (getAppPath(context) != null ) {
				File out = new File(getAppPath(context) + "/str");
				if (!out.exists()) {
					out.mkdirs();
				}
				return out.getAbsolutePath();
			}
		}
		return null;
	}
}
