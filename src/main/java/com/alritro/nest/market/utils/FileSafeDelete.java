package com.alritro.nest.market.utils;

import java.io.File;

/**
 * 安全删除文件或目录：先改名再删除，避免同名文件被重新创建时与未完成的删除冲突
 */
public class FileSafeDelete {

	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File renamed = new File(file.getAbsolutePath() + "." + System.currentTimeMillis());
		File target = file.renameTo(renamed) ? renamed : file;
		return delete(target);
	}

	private static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}
}
