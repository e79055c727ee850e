package com.alritro.nest.market.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
				copyFile(file, to);
			}
		}
	}

	public static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
