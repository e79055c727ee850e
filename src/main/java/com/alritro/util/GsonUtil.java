package com.alritro.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson 实例
 */
public final class GsonUtil {

	private GsonUtil() {
	}

	public static Gson create() {
		// Each call makes a new instance. Characters such as <, > and & are written as they are,
		// not as unicode escapes.
		return new GsonBuilder().disableHtmlEscaping().create();
	}
}
