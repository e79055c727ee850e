package com.talvelio.api.lling.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "LLING_OD";

	public static void log(String msg) {
		// valueOf turns a null message into the text "null".
		Log.i(TAG, String.valueOf(msg));
	}
}
