package com.alritro.meap.api.sdk.util;

/**
 * 校验工具
 */
public final class ValidateUtils {

	private ValidateUtils() {
	}

	public static boolean isEqualsIgnoreCase(String a, String b) {
		// Two nulls count as equal; null and any string do not.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
