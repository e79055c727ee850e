package com.alritro.meap.core.common.utils;

/**
 * 字节工具
 */
public final class Bytes {

	private Bytes() {
	}

	/**
	 * Lowercase hex, two characters per byte.
	 */
	public static String bytes2hex(byte[] bytes) {
		return CharsetUtil.convertEncodeHex(bytes);
	}
}
