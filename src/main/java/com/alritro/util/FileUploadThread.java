package com.alritro.util;

/**
 * 在后台线程用 {@link HttpPostUtil#uploadFile} 上传一个文件
 */
public class FileUploadThread extends Thread {

	private final String filePath;
	private final HttpPostUtil.FileStatusListener listener;

	public FileUploadThread(String filePath, HttpPostUtil.FileStatusListener listener) {
		this.filePath = filePath;
		this.listener = listener;
	}

	@Override
	public void run() {
		// The upload runs on this thread only when start() is called; calling run() uploads on the
		// caller's thread.
		HttpPostUtil.uploadFile(filePath, listener);
	}
}
