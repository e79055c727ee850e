package com.alritro.meap.core.net.http.bigio.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传服务：每个文件一个 {@link NSMeapUploadThread}（支持断点续传）
 */
public class NSMeapUploadService extends Service {

	/**
	 * Static, so the list is shared by every service instance. All access goes through
	 * synchronized(THREADS).
	 */
	private static final List<NSMeapUploadThread> THREADS = new ArrayList<NSMeapUploadThread>();

	/** 与界面交互的 Binder */
	public class UploadBinder extends Binder {

		/** 上传到文件中心 url，断点记录放在默认目录 */
		public void startUpload(String filePath, String url, DataTransferThread.NSMeapOnStateChangeListener listener) {
			start(new NSMeapUploadThread(NSMeapUploadService.this, filePath, url, listener));
		}

		/** 上传到文件中心 url，断点记录放在 dbPath 目录 */
		public void startUpload(String filePath, String url, String dbPath, DataTransferThread.NSMeapOnStateChangeListener listener) {
			start(new NSMeapUploadThread(NSMeapUploadService.this, filePath, url, listener, dbPath));
		}

		/**
		 * The thread is listed before it starts, so a stop call that comes right after can find
		 * it.
		 */
		private void start(NSMeapUploadThread thread) {
			synchronized (THREADS) {
				THREADS.add(thread);
			}
			thread.start();
		}

		/** 停止 filePath 的上传 */
		public void stopUpload(String filePath) {
			synchronized (THREADS) {
				for (java.util.Iterator<NSMeapUploadThread> it = THREADS.iterator(); it.hasNext();) {
					NSMeapUploadThread thread = it.next();
					// Every thread for the same path is stopped and removed, not just the first
					// one.
					if (thread.getTargetFilePath().equals(filePath)) {
						thread.stopUpload();
						it.remove();
					}
				}
			}
		}

		public void stopAllUpload() {
			synchronized (THREADS) {
				for (NSMeapUploadThread thread : THREADS) {
					thread.stopUpload();
				}
				THREADS.clear();
			}
		}
	}

	private final UploadBinder binder = new UploadBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
