package com.alritro.meap.core.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * 文件工具
 */
public final class NSMeapFileUtil {

	private NSMeapFileUtil() {
	}

	/** 文件名是否以数组中某个后缀结尾（不分大小写） */
	public static boolean checkEndWithStringArray(String fileName, String[] ends) {
		if (fileName == null || ends == null) {
			return false;
		}
		String lower = fileName.toLowerCase();
		for (String end : ends) {
			// Both sides are lowercased, e.g. "A.PDF" matches ".pdf".
			if (lower.endsWith(end.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public static String getFileName(String path) {
		// With no '/' the whole path is returned; "a/b/" gives "".
		return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	/** 扩展名（不含点），没有时为 "" */
	public static String getExtension(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		// Only the last dot counts, e.g. "a.tar.gz" gives "gz" and ".rc" gives "rc".
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	public static long getFileSize(String path) {
		return getFileSize(new File(path));
	}

	/** 文件或目录（含其下所有文件）的字节数 */
	public static long getFileSize(File file) {
		// A missing file or null counts as 0 bytes.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	public static InputStream readFileStream(String path) {
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			// Rethrown unchecked with the path as message, so callers need no throws clause.
			throw new IllegalArgumentException(path, e);
		}
	}

	/** 删除文件或目录 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// listFiles is null for plain files, which stops the recursion. Only the top deletion
		// decides the result.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	public static boolean delete(List<File> files) {
		boolean all = true;
		for (File file : files) {
			// &= does not short-circuit, so every file is tried even after a failure.
			all &= delete(file);
		}
		return all;
	}

	/** 复制文件，成功返回 true */
	public static boolean copyFile(File from, File to) {
		try {
			// Missing parent directories are created; any IO failure, including a missing source,
			// returns false.
			if (to.getParentFile() != null) {
				to.getParentFile().mkdirs();
			}
			copyAndClose(new FileInputStream(from), new FileOutputStream(to));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** 把流的内容全部写到另一个流，两个流都不关 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/** 把流的内容全部写到另一个流，然后关闭两个流 */
	public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
		try {
			copyStream(in, out);
		} finally {
			in.close();
			out.close();
		}
	}

	/** 复制目录（或文件），全部成功返回 true；有文件复制失败时抛出 IOException */
	public static boolean copyDirectory(File from, File to) throws IOException {
		// For a file, a failed copy throws instead of returning false as copyFile does.
		if (from.isFile()) {
			if (!copyFile(from, to)) {
				throw new IOException("copy failed: " + from);
			}
			return true;
		}
		to.mkdirs();
		boolean all = true;
		File[] children = from.listFiles();
		if (children != null) {
			for (File child : children) {
				all &= copyDirectory(child, new File(to, child.getName()));
			}
		}
		return all;
	}

	/** assets 中 properties 文件的一项，没有时为 null */
	public static Object getValueFromAssetsKey(Context context, String fileName, String key) {
		// A missing asset or key gives null, never an exception.
		try {
			InputStream in = context.getAssets().open(fileName);
			return property(in, key);
		} catch (IOException e) {
			return null;
		}
	}

	/** 从流读 properties 的一项（读完关流），没有时为 null */
	private static String property(InputStream in, String key) throws IOException {
		try {
			Properties properties = new Properties();
			properties.load(in);
			return properties.getProperty(key);
		} finally {
			in.close();
		}
	}

	/** properties 文件（路径）的一项，没有时为 null */
	public static Object getValueFromFileKey(Context context, String filePath, String key) {
		try {
			InputStream in = new FileInputStream(filePath);
			return property(in, key);
		} catch (IOException e) {
			return null;
		}
	}

	/** 用系统中能打开该类型的应用打开文件，没有这样的应用时返回 false */
	public static boolean openFile(Context context, String path) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
