package com.alritro.nest.market.utils;

import java.text.DecimalFormat;

/**
 * 文件大小格式化：B、KB、MB、GB
 */
public class FileSizeFormat {

	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
