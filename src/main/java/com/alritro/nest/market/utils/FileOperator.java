package com.alritro.nest.market.utils;

import com.alritro.nest.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件操作：复制目录
 */
public class FileOperator {

	/**
	 * 把源目录下的全部文件和子目录复制到目标目录
	 */
	public static void copyDir(String sourcePath, String targetPath) throws IOException {
		File source = new File(sourcePath);
		File target = new File(targetPath);
		target.mkdirs();
		File[] files = source.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			File to = new File(target, file.getName());
			if (file.isDirectory()) {
				copyDir(file.getAbsolutePath(), to.getAbsolutePath());
			} else {
				FileUtil.copyFile(new FileInputStream(file), to);
			}
		}
	}
}
