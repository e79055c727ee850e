/*
 * Handles file downloads that a WebView starts on the message detail screen. The constructor
 * copies a viewer apk out of assets in the background and reads its package info. onDownloadStart
 * then hands each URL to the activity's download binder. When a download succeeds, a PDF goes to
 * the viewer package's launch intent, and any other file goes through a system chooser. The field
 * info is written by the background task and read by the success callback, so a PDF opens only
 * once that task has set it.
 */
package com.alritro.nest.message.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WebViewDowloadListner implements DownloadListener {
	/**
	 * Package info parsed from the copied apk. It stays null until the background task finishes,
	 * and for good if copying or parsing fails.
	 */
	private PackageInfo info;

	private MessageDetailActivity activity;

	public WebViewDowloadListner(MessageDetailActivity activity) {
		this.activity = activity;

		// Copy the bundled PDF viewer apk out of assets and read its package info
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					// The copy is made once: a file already at this path is reused without
					// checking its contents.
					File file = new File(FilePathUtil.getDefaultConfigPath(activity) + "muPDFViewer.apk");
					if (!file.exists()) {
						InputStream inputStream = activity.getResources().getAssets().open("muPDFViewer.apk");
						FileUtil.copyFile(inputStream, file);
					}
					PackageManager pm = activity.getPackageManager();
					// Flags 0 asks for the basic package info only; packageName is the one field
					// read later.
					info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}
		}.execute("");
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

		// Without a bound download binder, the download request is ignored.
		if (activity.downloadBinder != null) {
			String targetFile = FilePathUtil.getDefaultCrashPath(activity);
			activity.downloadBinder.startDownLoadByUrl(url, targetFile, false, new DataTransferThread.NSMeapOnStateChangeListener() {

				@Override
				public void onWaiting(String url) {
				}

				@Override
				public void onStop(String url) {
				}

				@Override
				public void onStart(String url, String fileToken) {

					// Download callbacks may arrive off the main thread, so each toast is posted
					// with runOnUiThread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, "正在下载", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onSuccess(String url, String filePath, String fileToken) {
					NSMeapLogger.e(filePath + "----------------");
					File f = new File(filePath);
					NSMeapLogger.e(f.exists() + "----------------");
					if (f.exists()) {

						// Only all-lowercase or all-uppercase "pdf" matches; a file named a.Pdf
						// takes the chooser branch.
						if (FileUtil.getExtension(filePath).equals("pdf") || FileUtil.getExtension(filePath).equals("PDF")) {
							PackageManager pm = activity.getPackageManager();
							// While info is still null, a finished PDF download starts no activity
							// and shows no message.
							if (info != null) {
								Intent intent = pm.getLaunchIntentForPackage(info.packageName);
								if (intent != null) {
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// The launch intent is given a file URI with an explicit PDF
									// type, so the viewer receives the downloaded file directly.
									intent.setDataAndType(Uri.fromFile(f), "application/pdf");
									activity.startActivity(intent);
								} else {
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(activity, "打不开请重试", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						} else {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setData(Uri.fromFile(f));

							// A null chooser title leaves the system's default title in place.
							Intent chooser = Intent.createChooser(intent, null);
							activity.startActivity(chooser);

						}
					}
				}

				@Override
				public void onLoading(String url, int total, int loaded, int percent) {
				}

				@Override
				public void onFailure(String url, final String error) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}, targetFile);
		}
	}
}
