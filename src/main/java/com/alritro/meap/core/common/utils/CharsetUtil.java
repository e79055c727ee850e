package com.alritro.meap.core.common.utils;

import android.util.Base64;

/**
 * 编码工具：Base64 和十六进制
 */
public final class CharsetUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private CharsetUtil() {
	}

	public static String convertEncodeBase64(byte[] data) {
		// NO_WRAP gives a single line. DEFAULT decoding also accepts wrapped input.
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] convertDecodeBase64(String data) {
		return data == null ? null : Base64.decode(data, Base64.DEFAULT);
	}

	public static String convertEncodeHex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask drops the sign extension of negative bytes. For example, 0xAB becomes "ab".
			out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[data[i] & 0x0f];
		}
		return new String(out);
	}
}
