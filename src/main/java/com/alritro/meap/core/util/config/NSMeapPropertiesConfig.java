package com.alritro.meap.core.util.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * SDK 配置：读取 assets/meap_config.properties（没有该文件时各项取默认值）
 */
public final class NSMeapPropertiesConfig {

	public static final String CONFIG_FILE = "meap_config.properties";

	/**
	 * Loaded once per process. Later Contexts are ignored, and a config file added afterwards is
	 * not read.
	 */
	private static NSMeapPropertiesConfig instance;
	private final Properties properties = new Properties();

	private NSMeapPropertiesConfig(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			properties.load(in);
			in.close();
		} catch (IOException e) {
			// 没有配置文件
		}
	}

	public static synchronized NSMeapPropertiesConfig getPropertiesConfig(Context context) {
		if (instance == null) {
			// Keeps the application context so the singleton holds no Activity. Falls back to the
			// given context when that is null.
			instance = new NSMeapPropertiesConfig(context.getApplicationContext() == null ? context : context.getApplicationContext());
		}
		return instance;
	}

	public String getConfig(String key, String defaultValue) {
		// A missing key gives defaultValue.
		return properties.getProperty(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return getConfig(key, defaultValue);
	}
}
