package com.jn.jsbridge.file;

import android.content.Context;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.plugin.download.DownloadFileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台下载网页资源到缓存目录，完成后交给 {@link DowloadFileManager#remove} 登记
 */
public final class LightExecutorService {

	private static LightExecutorService instance;

	private final Context context;
	private final String path;
	/**
	 * At most three downloads run at once; further ones wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Set<String> running = new HashSet<String>();

	private LightExecutorService(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/**
	 * The first call fixes context and path. Later arguments are ignored.
	 */
	public static synchronized LightExecutorService getInstance(Context context, String path) {
		if (instance == null) {
			// The application context is kept, so no Activity is held.
			instance = new LightExecutorService(context.getApplicationContext() == null ? context : context.getApplicationContext(), path);
		}
		return instance;
	}

	/** 下载一个地址（同一地址正在下载时不重复） */
	public void submit(final String url) {
		synchronized (running) {
			// add fails for a url already running, so the same address is never fetched twice at
			// once.
			if (!running.add(url)) {
				return;
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Each download gets a new temp name under path/tmp, so parallel downloads
					// never share a file.
					File tmp = DownloadFileUtils.dowloadFile(url, path + File.separator + "tmp" + File.separator + UUID.randomUUID());
					DowloadFileManager.getIntance(context).remove(url, tmp.getAbsolutePath());
				} catch (Exception e) {
					NSMeapLogger.e("cache " + url + " failed: " + e);
				} finally {
					// Removed in finally, so a failed url can be submitted again.
					synchronized (running) {
						running.remove(url);
					}
				}
			}
		});
	}
}
