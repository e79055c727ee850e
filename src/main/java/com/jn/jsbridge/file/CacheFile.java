package com.jn.jsbridge.file;

/**
 * 一个缓存的网页资源：地址、本地文件和缓存时间
 */
public class CacheFile {

	private String url;
	private String fileName;
	/**
	 * Milliseconds since the epoch, compared with System.currentTimeMillis in
	 * DowloadCacheDatabase.
	 */
	private long time;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
