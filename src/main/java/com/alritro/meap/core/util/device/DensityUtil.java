package com.alritro.meap.core.util.device;

import android.content.Context;

/**
 * dp 与像素换算
 */
public final class DensityUtil {

	private DensityUtil() {
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which gives 5 instead
		// of 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
