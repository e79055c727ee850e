package com.alritro.nest.market.utils;

/**
 * 防止连续点击：两次点击间隔小于800毫秒时视为连击
 */
public class FastClick {
	private static final long INTERVAL = 800;
	private static long lastClickTime;

	public static synchronized boolean isFast() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
