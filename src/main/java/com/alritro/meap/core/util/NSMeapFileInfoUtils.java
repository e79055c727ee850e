package com.alritro.meap.core.util;

import com.alritro.meap.core.common.NSMeapFileUtil;

import java.io.File;

/**
 * 文件信息
 */
public final class NSMeapFileInfoUtils {

	private NSMeapFileInfoUtils() {
	}

	/** 文件或目录的字节数 */
	public static long getFileSize(File file) {
		// Only forwards to NSMeapFileUtil.getFileSize.
		return NSMeapFileUtil.getFileSize(file);
	}
}
