package com.talvelio.api.lling.utils;

import android.util.Log;

public class Logger2 {
	private static final String TAG = "LLING";

	public static void log(String msg) {
		// Debug level under tag LLING. A null message logs as "null".
		Log.d(TAG, String.valueOf(msg));
	}
}
