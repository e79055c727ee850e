package com.alritro.util;

import android.os.StatFs;

import java.io.File;

/**
 * 存储空间
 */
public final class Utils {

	private Utils() {
	}

	/** 目录所在分区的可用字节数 */
	public static long getUsableSpace(File path) {
		StatFs stats = new StatFs(path.getPath());
		// Counts only bytes this app may use, which can be fewer than the partition's free bytes.
		return stats.getAvailableBytes();
	}
}
