package com.alritro.meap.core.util.device;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public final class DeviceUtil {

	/** 屏幕像素尺寸和密度 */
	public static class Screen {
		public int widthPixels;
		public int heightPixels;
		public float density;
	}

	private DeviceUtil() {
	}

	/**
	 * Returns a new Screen holding a snapshot of the current metrics.
	 */
	public static Screen getScreenPix(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Screen screen = new Screen();
		screen.widthPixels = metrics.widthPixels;
		screen.heightPixels = metrics.heightPixels;
		screen.density = metrics.density;
		return screen;
	}

	/** 屏幕对角线英寸数 */
	public static double getTabletSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pixels divided by dots per inch gives inches per side. For example, 1080x1920 at 440 dpi
		// gives 2.45 and 4.36, for a diagonal of about 5.0.
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}
}
