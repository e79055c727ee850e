package com.alritro.meap.api.sdk.util;

import java.net.URLConnection;

/**
 * IO 工具
 */
public final class IOUtils {

	private IOUtils() {
	}

	/** 按文件名取 MIME 类型，未知时为 application/octet-stream */
	public static String getMimeType(String fileName) {
		// Guesses from the name's extension only, never from file content.
		String type = URLConnection.guessContentTypeFromName(fileName);
		return type == null ? "application/octet-stream" : type;
	}
}
