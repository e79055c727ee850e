package com.alritro.nest.market.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.alritro.park.R;

/**
 * 应用市场和关于页用到的图片加载参数
 */
public class ImageOptions {

	private static DisplayImageOptions build(int placeholder) {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.showImageOnLoading(placeholder)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/** 推荐轮播图 */
	public static DisplayImageOptions getRecommendImageOP() {
		return build(R.drawable.app_recommand);
	}

	/** 应用截图 */
	public static DisplayImageOptions getScreenImageOP() {
		return build(R.drawable.app_screen_default);
	}

	/** 关于页图标 */
	public static DisplayImageOptions getAboutImageOP() {
		return build(R.drawable.ic_appstore_def);
	}

	/** 版本检查页图标 */
	public static DisplayImageOptions getLauncherImageOP() {
		return build(R.drawable.ic_appstore_def);
	}
}
