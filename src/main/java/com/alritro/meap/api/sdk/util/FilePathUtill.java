package com.alritro.meap.api.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * 开放接口下载文件的目录
 */
public final class FilePathUtill {

	private FilePathUtill() {
	}

	public static String getDowloadPath(Context context) {
		// Inside app-private storage; the directory may not exist yet, so callers create it.
		return new File(context.getFilesDir(), "openapi/download").getAbsolutePath();
	}

	/** 删除目录下的所有文件（保留目录） */
	public static void syncDeleteFile(File dir) {
		File[] files = dir.listFiles();
		// listFiles is null when dir is not a readable directory.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				syncDeleteFile(file);
			}
			file.delete();
		}
	}
}
