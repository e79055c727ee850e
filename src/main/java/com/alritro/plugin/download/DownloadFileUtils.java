package com.alritro.plugin.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.alritro.meap.core.common.NSMeapFileUtil;

/**
 * 把地址的内容下载到文件
 */
public final class DownloadFileUtils {

	private DownloadFileUtils() {
	}

	public static File dowloadFile(String url, String filePath) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any code other than 200 fails with the code and the URL, other 2xx codes included.
			// No file is created then.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			File file = new File(filePath);
			// Missing parent directories are created. A path with no parent skips this.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = connection.getInputStream();
			NSMeapFileUtil.copyAndClose(in, new FileOutputStream(file));
			return file;
		} finally {
			// Runs on success and on failure alike.
			connection.disconnect();
		}
	}
}
