package com.alritro.meap.core.util.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public final class NSMeapNetWorkUtil {

	/** 无网络 */
	public static final int TYPE_NONE = -1;

	private NSMeapNetWorkUtil() {
	}

	private static NetworkInfo active(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	/** 当前网络类型（ConnectivityManager.TYPE_*），无网络时为 {@link #TYPE_NONE} */
	public static int getType(Context context) {
		NetworkInfo info = active(context);
		// A network that exists but is not yet connected also reports TYPE_NONE.
		return info == null || !info.isConnected() ? TYPE_NONE : info.getType();
	}
}
