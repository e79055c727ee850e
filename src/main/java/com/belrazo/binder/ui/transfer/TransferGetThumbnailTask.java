/*
 * Fetches a thumbnail for one file entry through a transfer API and reports the result to an
 * optional listener. execute branches on the API's thumbnail mode. In synchronous mode it builds a
 * path under the app folder, checks that the path resolves inside that folder, blocks on
 * getThumbnail, stores the path on the entry and reports success. In asynchronous mode it hands
 * getThumbnail a download listener whose error and completion callbacks are forwarded. Failures
 * raised before any request carry a null request id and code -1.
 */
package com.belrazo.binder.ui.transfer;

import java.io.File;
import java.io.IOException;

public class TransferGetThumbnailTask {
	private TransferAPI transferApi;
	private TransferFileEntry fileEntry;
	private String appFolder;

	public TransferGetThumbnailTask(TransferAPI api, TransferFileEntry item, String folder) {
		transferApi = api;
		fileEntry = item;
		appFolder = folder;
	}

	public void execute(final OnGetThumbnailTaskListener listener) {
		if (transferApi == null) {
			if (listener != null) {
				listener.onGetThumbnailFailed(null, -1, "Api is null");
			}
			return;
		}

		if (transferApi.getThumbnailModel() == TransferAPI.TransferAPIMode.Synchronous) {
			// The file name is appended right after "thumb" with no separator, so folder "/a" and
			// name "x.png" give "/a/thumbx.png".
			String path = appFolder + "/thumb" + fileEntry.mFileName;
			if (!isInsideFolder(appFolder, path)) {
				if (listener != null) {
					listener.onGetThumbnailFailed(null, -1, "Invalid file name");
				}
				return;
			}
			try {
				transferApi.getThumbnail(fileEntry, path, null);
				// The entry's thumbnail is set only after getThumbnail returns without throwing.
				fileEntry.mThumbnail = path;
			} catch (TransferGetThumbnailException e) {
				if (listener != null) {
					listener.onGetThumbnailFailed(null, -1, e.getMessage());
				}
				return;
			}

			if (listener != null) {
				listener.onGetThumbnailSuccess(fileEntry.mThumbnail);
			}
		} else if (transferApi.getThumbnailModel() == TransferAPI.TransferAPIMode.Asynchronous) {
			try {
				transferApi.getThumbnail(fileEntry, null, new TransferAPI.OnDownloadListener() {

					@Override
					public void onProgressUpdate(String requestId, long bytes, long totalBytes) {
					}

					@Override
					public void onError(String requestId, int errorCode, String errorMsg) {
						if (listener != null) {
							listener.onGetThumbnailFailed(requestId, errorCode, errorMsg);
						}
					}

					@Override
					public void onComplete(String requestId, String path) {
						if (listener != null) {
							listener.onGetThumbnailSuccess(path);
						}
					}
				});
			} catch (TransferGetThumbnailException e) {
				if (listener != null) {
					listener.onGetThumbnailFailed(null, -1, e.getMessage());
				}
			}
		}
	}

	private static boolean isInsideFolder(String folder, String path) {
		try {
			// String.valueOf turns a null folder into the relative path "null" instead of
			// throwing.
			String base = new File(String.valueOf(folder)).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			// Appending the separator stops a sibling such as "/a2" from matching base "/a". The
			// base folder itself does not count as inside it.
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public static interface OnGetThumbnailTaskListener {

		public void onGetThumbnailSuccess(String path);

		public void onGetThumbnailFailed(String requestID, int errorCode, String errorMsg);

	}
}
