/*
 * Tracks, for each download URL, a running flag and a download thread in two static maps shared by
 * all callers. removeState clears both entries for a URL. getState reports IS_NOT_RUNING for any
 * URL that was never put or has already been removed.
 */
package com.alritro.nest.market.service;

import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;

import java.util.HashMap;
import java.util.Map;

public class APKDownThreadManager {

	private static HashMap<String, Integer> states = new HashMap<String, Integer>();

	public static final int IS_NOT_RUNING = 0;

	public static final int IS_RUNING = 1;

	public static Map<String, NSMeapDownLoadThread> mDownLoadThreads = new HashMap<String, NSMeapDownLoadThread>();

	public static void putState(String url, int state) {
		states.put(url, state);
	}

	public static void removeState(String url) {
		if (states.containsKey(url)) {
			states.remove(url);
		}
		if (mDownLoadThreads.containsKey(url)) {
			mDownLoadThreads.remove(url);
		}
	}

	public static int getState(String url) {

		if (states.containsKey(url)) {
			return states.get(url);
		} else {
			return IS_NOT_RUNING;
		}
	}
}
