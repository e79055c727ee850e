package com.alritro.meap.core.net.http.bigio.callback;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把下载流写入文件（续传时追加），边写边报告进度
 */
public class FileDownloadHandler {

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * @return 写好的文件；被回调停止时为 null
	 */
	public File handleInput(InputStream in, RequestCallBackHandler callBackHandler, DataTransferThread thread,
			String targetFilePath, boolean isResume) throws IOException {
		File file = new File(targetFilePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// On resume, counting starts at the existing file length and writes append. Otherwise the
		// file is truncated and counting starts at 0.
		long current = isResume && file.exists() ? file.length() : 0;
		FileOutputStream out = new FileOutputStream(file, isResume);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				// A false return stops the copy and returns null, leaving the partial file on
				// disk.
				if (callBackHandler != null && !callBackHandler.updateProgress(thread.getTotal(), (int) current, false)) {
					return null;
				}
			}
			out.flush();
			if (callBackHandler != null) {
				// The final call passes force=true, so the last progress is always reported.
				callBackHandler.updateProgress(thread.getTotal(), (int) current, true);
			}
			return file;
		} finally {
			// Both streams are closed on every path, including stop and I/O errors.
			out.close();
			in.close();
		}
	}
}
