package com.alritro.meap.core.util.secert;

import com.alritro.meap.core.common.utils.CharsetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	protected MD5() {
	}

	/**
	 * A new instance is created per call, since MessageDigest keeps state between update and
	 * digest.
	 */
	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/** 字符串（UTF-8）的 MD5，小写十六进制 */
	public static String MD5Hashing(String text) {
		try {
			return CharsetUtil.convertEncodeHex(md5(text.getBytes("utf-8")));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] md5(byte[] data) {
		return digest().digest(data);
	}

	/** 读完并关闭流，返回摘要 */
	public static byte[] md5(InputStream in) {
		// Reads in 8 KB chunks. An empty stream gives the digest of empty input.
		MessageDigest digest = digest();
		byte[] buffer = new byte[8192];
		try {
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (IOException e) {
			// Read failures become an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
		return digest.digest();
	}
}
