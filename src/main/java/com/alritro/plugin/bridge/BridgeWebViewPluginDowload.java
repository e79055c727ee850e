/*
 * Downloads plugin jars and a bridge_pom.json from a fixed remote base URL into a "plugin"
 * directory under the app path, or resolves a jar already stored there. Every path comes from
 * getCompyFilePath, so downloaded and local files share one location.
 */
package com.alritro.plugin.bridge;

import android.content.Context;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.plugin.download.DownloadFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BridgeWebViewPluginDowload {
	public static final String url = "http://203.0.113.10:8080/Desktop/";

	/**
	 * Creates the directory with parents on first use and returns its absolute path either way.
	 */
	private String getCompyFilePath(Context context) {
		File mFilePath = new File(FilePathUtil.getAppPath(context)
				+ File.separator + "plugin");
		if (!mFilePath.exists()) {
			mFilePath.mkdirs();
		}
		return mFilePath.getAbsolutePath();
	}

	/**
	 * 从外网获取
	 * 
	 * @param context
	 * @param jarName
	 * @return
	 * @throws IOException
	 */
	public File getNetPlugin(Context context, String jarName)
			throws IOException {
		// The jar name is appended unchanged to both URL and local path, so "a.jar" is fetched
		// from the base URL plus "a.jar" into plugin/a.jar.
		return DownloadFileUtils.dowloadFile(url + jarName, getCompyFilePath(context)
				+ "/" + jarName);
	}

	/**
	 * 从本地中获取
	 * 
	 * @param context
	 * @param jarName
	 * @return
	 */
	public File getLocalPlugin(Context context, String jarName) {

		// Only builds the File; nothing checks that the jar exists.
		return new File(getCompyFilePath(context) + "/" + jarName);
	}

	public File getMainPluginPomJson(Context context) throws IOException {
		return DownloadFileUtils.dowloadFile(url + "bridge_pom.json",
				getCompyFilePath(context) + "/bridge_pom.json");
	}

	public void inputstreamtofile(InputStream ins, File file) throws IOException {
		OutputStream os = new FileOutputStream(file);
		int bytesRead = 0;
		byte[] buffer = new byte[8192];
		// Copies in 8192-byte chunks until read returns -1, then closes both streams, including
		// the caller's input stream.
		while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
			os.write(buffer, 0, bytesRead);
		}
		os.close();
		ins.close();
	}

}
