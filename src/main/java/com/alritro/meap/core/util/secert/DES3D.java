package com.alritro.meap.core.util.secert;

import com.alritro.meap.core.common.utils.CharsetUtil;
import com.alritro.meap.core.exception.NSMeap3DESException;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）。密钥取 key 的 UTF-8 字节前 24 位，不足补 0。
 * 字符串形式的密文为 Base64。
 */
public final class DES3D {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	private DES3D() {
	}

	private static SecretKeySpec key(String key) throws UnsupportedEncodingException {
		// DESede takes 24 bytes. Longer UTF-8 keys are cut at 24 bytes, and shorter ones are
		// filled out with zero bytes.
		byte[] raw = new byte[24];
		byte[] bytes = key.getBytes("utf-8");
		System.arraycopy(bytes, 0, raw, 0, Math.min(bytes.length, raw.length));
		return new SecretKeySpec(raw, ALGORITHM);
	}

	private static byte[] run(int mode, byte[] data, String key) throws NSMeap3DESException {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Any failure, including a bad padding on decrypt, is rethrown as NSMeap3DESException.
			cipher.init(mode, key(key));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new NSMeap3DESException(e);
		}
	}

	/**
	 * PKCS5 padding rounds the length up to a multiple of 8: 10 bytes become 16, and 16 bytes
	 * become 24.
	 */
	public static byte[] encrypt(byte[] data, String key) throws NSMeap3DESException {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, String key) throws NSMeap3DESException {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	/** 明文 → Base64 密文 */
	public static String encrypt(String text, String key) throws NSMeap3DESException {
		try {
			return CharsetUtil.convertEncodeBase64(encrypt(text.getBytes("utf-8"), key));
		} catch (UnsupportedEncodingException e) {
			throw new NSMeap3DESException(e);
		}
	}

	/** Base64 密文 → 明文 */
	public static String decrypt(String text, String key) throws NSMeap3DESException {
		// text must be the Base64 output of encrypt(String, String) made with the same key.
		try {
			return new String(decrypt(CharsetUtil.convertDecodeBase64(text), key), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new NSMeap3DESException(e);
		}
	}
}
