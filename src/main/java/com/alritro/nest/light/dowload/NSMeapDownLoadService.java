/*
 * Bound service whose DownloadBinder starts and stops download threads, keeping them in the static
 * map NSMeapDownloadThreadManager.mDownLoadThreads, keyed by the download url. Each start checks
 * connectivity first; with no network the listener gets onFailure then onStop, and no thread is
 * made. With a network, any thread already stored under the same key is stopped and removed, and
 * only then is the new one stored and started. onBind hands out one lazily made binder, and
 * onUnbind stops every download and empties the map.
 */
package com.alritro.nest.light.dowload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.nest.market.service.NSMeapDownloadThreadManager;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;

import java.util.Iterator;
import java.util.Set;

/**
 * 下载服务
 */
public class NSMeapDownLoadService extends Service {
	/**
	 * 继承Binder实现与主线程交互
	 */
	public class DownloadBinder extends Binder {

		/**
		 * 根据url开始下载，已有同一url的下载会先被停止
		 *
		 * @param url
		 *            下载路径
		 */
		public void startDownLoadByUrl(final String url, boolean isInstall,
				final DataTransferThread.NSMeapOnStateChangeListener onStateChangeLis) {
			// Without a network the callbacks run at once on the caller's thread, onFailure then
			// onStop, with the url as the token and a fixed warning text.
			if (!NSMeapNetWorkUtil.isNetworkConnected(getApplicationContext())) {
				NSMeapLogger.w("\u7f51\u7edc\u4e0d\u53ef\u7528");
				onStateChangeLis.onFailure(url, "\u7f51\u7edc\u4e0d\u53ef\u7528");
				onStateChangeLis.onStop(url);
			} else {

				// The old thread is stopped before its entry is replaced, so it does not run on
				// after put below overwrites it.
				if (NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
					NSMeapDownloadThreadManager.mDownLoadThreads.get(url).stopDownLoad();
					NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
				}
				// 开启新线程下载
				NSMeapDownLoadThread downThread = new NSMeapDownLoadThread(NSMeapDownLoadService.this, url,
						onStateChangeLis, isInstall, null);

				NSMeapDownloadThreadManager.mDownLoadThreads.put(url, downThread);

				NSMeapLogger.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads add  url:" + url);

				// The thread is put in the map before start, so a stop call made right after this
				// method finds it.
				downThread.start();
			}

		}

		/**
		 * Same flow as the overload above, except that targetPath is also handed to the new
		 * thread.
		 */
		public void startDownLoadByUrl(final String url, String targetPath, boolean isInstall,
				final DataTransferThread.NSMeapOnStateChangeListener onStateChangeLis) {
			if (!NSMeapNetWorkUtil.isNetworkConnected(getApplicationContext())) {
				NSMeapLogger.w("\u7f51\u7edc\u4e0d\u53ef\u7528");
				onStateChangeLis.onFailure(url, "\u7f51\u7edc\u4e0d\u53ef\u7528");
				onStateChangeLis.onStop(url);
			} else {

				if (NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(url)) {
					NSMeapDownloadThreadManager.mDownLoadThreads.get(url).stopDownLoad();
					NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
				}
				// 开启新线程下载
				NSMeapDownLoadThread downThread = new NSMeapDownLoadThread(NSMeapDownLoadService.this, url, targetPath,
						onStateChangeLis, isInstall, null);

				NSMeapDownloadThreadManager.mDownLoadThreads.put(url, downThread);

				NSMeapLogger.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads add  url:" + url);

				downThread.start();
			}

		}

		/**
		 * 根据文件令牌开始下载
		 *
		 * @param fileToken
		 *            文件令牌
		 * @param ip
		 *            服务器地址
		 * @param targetPath
		 *            下载文件目录
		 * @param onStateChangeLis
		 *            下载状态监听接口实现类
		 * @return 下载地址 / 网络不可用时返回null
		 */
		public String startDownLoadByFileToken(final String fileToken, final String ip, final String targetPath,
				boolean isInstall, final DataTransferThread.NSMeapOnStateChangeListener onStateChangeLis) {

			// Unlike the url overloads, this one returns null when there is no network, so the
			// caller knows that no key was registered.
			if (!NSMeapNetWorkUtil.isNetworkConnected(getApplicationContext())) {
				NSMeapLogger.w("\u7f51\u7edc\u4e0d\u53ef\u7528");
				onStateChangeLis.onFailure(fileToken, "\u7f51\u7edc\u4e0d\u53ef\u7528");
				onStateChangeLis.onStop(fileToken);
				return null;
			} else {
				// 开启新线程下载
				NSMeapDownLoadThread downThread = new NSMeapDownLoadThread(NSMeapDownLoadService.this, fileToken, ip,
						targetPath, onStateChangeLis, isInstall, null);

				// The map key is getDowloadUrl() rather than the file token, so the thread has to
				// be constructed before the duplicate check can run.
				if (NSMeapDownloadThreadManager.mDownLoadThreads.containsKey(downThread.getDowloadUrl())) {
					NSMeapDownloadThreadManager.mDownLoadThreads.get(downThread.getDowloadUrl()).stopDownLoad();
					NSMeapDownloadThreadManager.mDownLoadThreads.remove(downThread.getDowloadUrl());
				}
				NSMeapDownloadThreadManager.mDownLoadThreads.put(downThread.getDowloadUrl(), downThread);

				NSMeapLogger.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads add  url:"
						+ downThread.getDowloadUrl());

				downThread.start();
				// The returned url is the key the thread is stored under; stopDownLoad and cancel
				// need this value to find it.
				return downThread.getDowloadUrl();
			}

		}

		/**
		 * An unknown url is ignored; a thread that is found is stopped first and then dropped from
		 * the map.
		 */
		public void stopDownLoad(String url) {

			NSMeapDownLoadThread stopThread = NSMeapDownloadThreadManager.mDownLoadThreads.get(url);
			if (stopThread != null) {
				NSMeapLogger.d("not null");
				stopThread.stopDownLoad();
				NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
			}

		}

		/**
		 * Every thread is stopped while the key set is walked, and the map is cleared once
		 * afterwards rather than having entries removed during iteration.
		 */
		public void stopAllDownLoad() {
			Set<?> keyset = NSMeapDownloadThreadManager.mDownLoadThreads.keySet();

			Iterator<?> it = keyset.iterator();
			while (it.hasNext()) {

				String keyUrl = (String) it.next();
				NSMeapDownLoadThread dbT = NSMeapDownloadThreadManager.mDownLoadThreads.get(keyUrl);
				dbT.stopDownLoad();

				NSMeapLogger.d("NSmeap down service NSMeapDownLoadCommon.mDownLoadThreads stop  url:" + keyUrl);
			}
			NSMeapDownloadThreadManager.mDownLoadThreads.clear();
		}

		public void deleteDownload(String url) {
			stopDownLoad(url);
			NSMeapDownloadThreadManager.mDownLoadThreads.remove(url);
		}

		/**
		 * 取消下载并删除下载记录
		 * 
		 * @param context
		 * @param appPath
		 *            app路径
		 * @param fileToken
		 *            下载地址
		 */
		public void cancel(Context context, String appPath, String fileToken) {

			NSMeapLogger.d("url :: " + fileToken);
			// The lookup uses whatever key the start call registered, so token downloads need the
			// url returned at start; the stored record is deleted only when a thread was found.
			NSMeapDownLoadThread thread = NSMeapDownloadThreadManager.mDownLoadThreads.get(fileToken);
			if (thread != null) {
				NSMeapLogger.d("thread not null.");
				thread.stopDownLoad();
				NSMeapDownloadThreadManager.mDownLoadThreads.remove(fileToken);
				
				//删除下载记录
				NSMeapDownloadHelper.getInstance(context, appPath).deleteDownLoadBeanByUrl(fileToken);
			}

		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		NSMeapLogger.d("NSmeap down service  DownloadBinder!");
		// The binder is created on the first bind and reused after that, so all clients share one
		// binder.
		if (myBinder == null) {
			myBinder = new DownloadBinder();
		}
		return myBinder;

	}

	@Override
	public boolean onUnbind(Intent intent) {
		NSMeapLogger.d("NSmeap down service  Unbind!");
		// This runs once all clients have unbound; every running download is stopped and the map
		// is emptied.
		myBinder.stopAllDownLoad();
		return super.onUnbind(intent);
	}

	private DownloadBinder myBinder;

	@Override
	public void onCreate() {
		super.onCreate();
		NSMeapLogger.d("NSmeap down service onCreate  initDownLoadBean");
	}

}
