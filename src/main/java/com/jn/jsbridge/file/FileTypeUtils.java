package com.jn.jsbridge.file;

/**
 * 文件类型
 */
public final class FileTypeUtils {

	private FileTypeUtils() {
	}

	/** 按地址判断文件类型 */
	public static final class FileTypeUtil {

		private FileTypeUtil() {
		}

		/** 地址（去掉查询参数和锚点）的扩展名，小写，没有时为 "" */
		public static String getSuffixFromUrl(String url) {
			if (url == null) {
				return "";
			}
			String path = url;
			// Query and anchor are cut before looking for the dot: "a/b.JS?v=1.2#x" gives "js".
			int cut = path.indexOf('?');
			if (cut >= 0) {
				path = path.substring(0, cut);
			}
			cut = path.indexOf('#');
			if (cut >= 0) {
				path = path.substring(0, cut);
			}
			// Only the last path segment counts, so a dot in a folder name is ignored: "a.b/c"
			// gives "".
			String name = path.substring(path.lastIndexOf('/') + 1);
			int dot = name.lastIndexOf('.');
			return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		}
	}
}
