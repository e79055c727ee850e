package com.alritro.nest.market;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Installs the portal package that PortalUpdateRequest queued with the system DownloadManager
 * once that download (its id kept under PLATO in the DOWNLOADP_LATO preferences) completes.
 */
public class SDownLoadBroadcastReceiver extends BroadcastReceiver {
	/** 下载任务记录的SharedPreferences名 */
	public static final String DOWNLOADP_LATO = "download_plato";
	/** 门户安装包下载任务id的key */
	public static final String PLATO = "plato";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		SharedPreferences sp = context.getSharedPreferences(DOWNLOADP_LATO, Context.MODE_PRIVATE);
		if (id == -1 || id != sp.getLong(PLATO, -2)) {
			return;
		}
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = dm.getUriForDownloadedFile(id);
		if (uri != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install);
		}
	}
}
