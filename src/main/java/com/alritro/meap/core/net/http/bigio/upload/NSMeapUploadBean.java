package com.alritro.meap.core.net.http.bigio.upload;

import java.io.Serializable;

/**
 * 一条上传记录（断点续传用）：fileID 由文件内容、大小、名字和 appToken 算出，token 为上传完成后文件中心给的文件令牌
 */
public class NSMeapUploadBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fileID;
	private String fileName;
	private String filePath;
	private String token;
	private String serverHost;
	/**
	 * fileSize and progress are int, so byte counts above Integer.MAX_VALUE do not fit. The helper
	 * stores them in INTEGER columns.
	 */
	private int fileSize;
	private int progress;
	private int state;
	private String rev;
	private long time;

	public NSMeapUploadBean() {
	}

	/**
	 * Same as the full constructor with rev set to the empty string.
	 */
	public NSMeapUploadBean(String fileName, String filePath, String token, String serverHost, int fileSize, int state, long time) {
		this(fileName, filePath, token, serverHost, fileSize, state, "", time);
	}

	/**
	 * fileID and progress are left at null and 0. The database reader sets them afterwards from
	 * their own columns.
	 */
	public NSMeapUploadBean(String fileName, String filePath, String token, String serverHost, int fileSize, int state, String rev, long time) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.token = token;
		this.serverHost = serverHost;
		this.fileSize = fileSize;
		this.state = state;
		this.rev = rev;
		this.time = time;
	}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getRev() {
		return rev;
	}

	public void setRev(String rev) {
		this.rev = rev;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
