package com.tordara.analysis;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tordara.analysis.net.AnalysticsResponse;
import com.tordara.analysis.net.NetworkHelper;
import com.tordara.analysis.util.NqskLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用统计：记录每次打开应用（用户、包名、时间），记录文件上传到统计开放接口，成功后清空。
 * 接口地址与密钥取自 manifest 的 ANALYTICS_URL、ANALYTICS_APP_SECRET。
 */
public class AlriTroStaticAgent {
	/** 当前登录用户 */
	public static String user = "";
	/** 统计开放接口的应用密钥 */
	public static String appSercet = "";
	private static String url;
	private static ExecutorService uploader = Executors.newSingleThreadExecutor();

	private static synchronized void init(Context context) {
		// Runs once. A non-null url marks init as done, even when the meta-data was missing and
		// url is empty.
		if (url != null) {
			return;
		}
		Bundle meta = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			NqskLog.e("AlriTroStaticAgent", "init", e);
		}
		// An empty url disables upload, but events still pile up in the log file.
		url = meta == null ? "" : meta.getString("ANALYTICS_URL", "");
		appSercet = meta == null ? "" : meta.getString("ANALYTICS_APP_SECRET", "");
	}

	/** 统计记录文件 */
	public static File getLogFile(Context context) {
		return new File(context.getFilesDir(), "alritro_statics.log");
	}

	/** 记录一次应用打开并上报 */
	public static void onAppStart(final Application application, String packageName) {
		init(application);
		final File log = getLogFile(application);
		try {
			JSONObject event = new JSONObject();
			event.put("user", user);
			event.put("packageName", packageName);
			event.put("time", System.currentTimeMillis());
			// Holds the same class lock as the upload, so no line is appended while the file is
			// being posted and deleted.
			synchronized (AlriTroStaticAgent.class) {
				// Append mode: the file holds one JSON object per line.
				FileWriter writer = new FileWriter(log, true);
				writer.write(event.toString() + "\n");
				writer.close();
			}
		} catch (IOException | JSONException e) {
			NqskLog.e("AlriTroStaticAgent", "onAppStart", e);
			// A failed write skips the upload for this start.
			return;
		}
		uploader.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (AlriTroStaticAgent.class) {
					if (!log.exists() || url.isEmpty()) {
						return;
					}
					AnalysticsResponse response = NetworkHelper.post(url, application, log);
					// The file is deleted only on success. Otherwise it is posted again at the
					// next start, together with the new lines.
					if (response != null && response.isSuccess()) {
						log.delete();
					}
				}
			}
		});
	}

	/** 退出时停止上报 */
	public static void destroy() {
		// Tasks already queued still run. The new executor lets later starts report again.
		uploader.shutdown();
		uploader = Executors.newSingleThreadExecutor();
	}
}
