package com.alritro.meap.core.common.utils;

import java.math.BigDecimal;

/**
 * 字符串工具
 */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String value) {
		// The literal "null" counts as empty, but " null " with spaces does not.
		return value == null || value.trim().length() == 0 || "null".equals(value);
	}

	public static String join(String... parts) {
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			// A null part is appended as "null".
			builder.append(part);
		}
		return builder.toString();
	}

	public static Integer getInt(String value) {
		// The value is trimmed. Non-numeric text throws NumberFormatException.
		return isEmpty(value) ? null : Integer.valueOf(value.trim());
	}

	public static Long getLong(String value) {
		return isEmpty(value) ? null : Long.valueOf(value.trim());
	}

	public static BigDecimal getBigDecimal(String value) {
		return isEmpty(value) ? null : new BigDecimal(value.trim());
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean checkPhoneNum(String value) {
		// matches needs the whole string to match, so spaces or a "+" prefix fail.
		return value != null && value.matches("1\\d{10}");
	}

	public static String removeIllegalFileChars(String name) {
		// Removes \ / : * ? " < > | and keeps everything else.
		return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "");
	}
}
