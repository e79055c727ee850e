package com.alritro.meap.core.spi;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 扩展点加载：assets/meap/spi/接口全名 中每行 "名字=实现类"，"default" 一行给出默认名字。
 * 每个名字的实现只创建一次。
 */
public final class ExtensionLoader<T> {

	public static final String DIRECTORY = "meap/spi/";

	private static final Map<Class<?>, ExtensionLoader<?>> LOADERS = new HashMap<Class<?>, ExtensionLoader<?>>();

	private final Class<T> type;
	private Properties names;
	private final Map<String, T> instances = new HashMap<String, T>();

	private ExtensionLoader(Class<T> type) {
		this.type = type;
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T> ExtensionLoader<T> getExtensionLoader(Class<T> type) {
		ExtensionLoader<T> loader = (ExtensionLoader<T>) LOADERS.get(type);
		if (loader == null) {
			loader = new ExtensionLoader<T>(type);
			LOADERS.put(type, loader);
		}
		return loader;
	}

	private synchronized Properties names(Context context) throws IOException {
		if (names == null) {
			Properties properties = new Properties();
			InputStream in = context.getAssets().open(DIRECTORY + type.getName());
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			names = properties;
		}
		return names;
	}

	public synchronized T getExtension(String name, Context context)
			throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		T instance = instances.get(name);
		if (instance == null) {
			String className = names(context).getProperty(name);
			if (className == null) {
				throw new ClassNotFoundException(type.getName() + " has no extension " + name);
			}
			instance = type.cast(Class.forName(className.trim()).newInstance());
			instances.put(name, instance);
		}
		return instance;
	}

	/** 名字对应的实现类（每次用时自行创建实例） */
	public synchronized Class<?> getExtensionClass(String name, Context context) throws IOException, ClassNotFoundException {
		String className = names(context).getProperty(name);
		if (className == null) {
			throw new ClassNotFoundException(type.getName() + " has no extension " + name);
		}
		return Class.forName(className.trim());
	}

	/** 默认扩展：已加载过配置时按 default 取，否则为 null */
	public synchronized T getDefaultExtension() {
		if (names == null || names.getProperty("default") == null) {
			return null;
		}
		try {
			// 配置已加载，不再读取 assets
			return getExtension(names.getProperty("default"), null);
		} catch (Exception e) {
			throw new IllegalStateException(type.getName() + " default extension failed", e);
		}
	}
}
