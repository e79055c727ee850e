package com.alritro.util;

import com.alritro.meap.core.common.utils.CharsetUtil;
import com.alritro.meap.core.util.secert.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 文件工具
 */
public final class FileUtil {

	private FileUtil() {
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** 路径的最后一段 */
	public static String getFileName(String path) {
		// Only '/' separates: "a/b.txt" gives "b.txt". A path without '/' comes back whole, and
		// one ending in '/' gives "".
		return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	/** 文件内容的 MD5，小写十六进制字符 */
	public static char[] getFileMD5(File file) {
		try {
			return CharsetUtil.convertEncodeHex(MD5.md5(new FileInputStream(file))).toCharArray();
		} catch (FileNotFoundException e) {
			// A missing file gives an empty array, not null.
			return new char[0];
		}
	}

	/** 文件内容（utf-8），读不到时为 null */
	public static String readFile(File file) {
		try {
			return readFile(file.getPath(), "utf-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static String readFile(String path, String charset) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			// The buffer is sized to the file's length at open. The loop stops at end of stream,
			// and only the bytes actually read are decoded.
			byte[] data = new byte[(int) new File(path).length()];
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return new String(data, 0, off, charset);
		} finally {
			in.close();
		}
	}
}
