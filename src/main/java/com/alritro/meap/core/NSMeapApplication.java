package com.alritro.meap.core;

import android.app.Application;

import com.alritro.meap.core.command.NSMeapCommandManager;

/**
 * 使用 MEAP SDK 的应用的 Application：启动时初始化 SDK 和推送指令管理器
 */
public class NSMeapApplication extends Application {

	private static NSMeapApplication instance;

	public static NSMeapApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before SDK init, so code run during init can already reach getInstance(); it is null
		// before onCreate.
		instance = this;
		NSMeapSdk.init(this);
		NSMeapCommandManager.init(this);
	}
}
