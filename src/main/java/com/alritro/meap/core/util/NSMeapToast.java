package com.alritro.meap.core.util;

import android.content.Context;
import android.widget.Toast;

import com.alritro.meap.core.NSMeapSdk;

/**
 * Toast 提示
 */
public final class NSMeapToast {

	private NSMeapToast() {
	}

	public static void showToast(Context context, String text) {
		// Toast needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 仅在调试模式（NSMeapSdk.DEBUG != 0）下提示 */
	public static void showDebugToast(Context context, String text) {
		// Any nonzero DEBUG shows the toast; 0 hides it.
		if (NSMeapSdk.DEBUG != 0) {
			showToast(context, text);
		}
	}

	public static void showDebugToast(Context context, int resId) {
		if (NSMeapSdk.DEBUG != 0) {
			showToast(context, resId);
		}
	}
}
