package com.alritro.meap.core.util.secert;

import com.alritro.meap.core.common.utils.CharsetUtil;
import com.alritro.meap.core.exception.NSMeapRSAException;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA（RSA/ECB/PKCS1Padding），私钥为 Base64 的 PKCS#8。数据按块加解密。
 */
public final class RSA {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private RSA() {
	}

	private static Key privateKey(String privateKey) throws Exception {
		// privateKey is Base64 of a PKCS#8 encoding.
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(CharsetUtil.convertDecodeBase64(privateKey)));
	}

	private static byte[] run(int mode, byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		// Key size in bytes, for example 128 for a 1024-bit modulus.
		int keyBytes = ((RSAKey) key).getModulus().bitLength() / 8;
		// PKCS#1 v1.5 padding takes at least 11 bytes, so each encrypted block carries at most 117
		// of 128 bytes. On decrypt, each ciphertext block is a full 128 bytes.
		int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For example, 300 bytes encrypt as 117 + 117 + 66 and produce 384 bytes. Empty data gives
		// an empty array. Decrypt input must be a multiple of the key size.
		for (int offset = 0; offset < data.length; offset += block) {
			out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
		}
		return out.toByteArray();
	}

	public static byte[] encryptByPrivateKey(byte[] data, String privateKey) throws NSMeapRSAException {
		try {
			return run(Cipher.ENCRYPT_MODE, data, privateKey(privateKey));
		} catch (Exception e) {
			throw new NSMeapRSAException(e);
		}
	}

	public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws NSMeapRSAException {
		try {
			return run(Cipher.DECRYPT_MODE, data, privateKey(privateKey));
		} catch (Exception e) {
			throw new NSMeapRSAException(e);
		}
	}
}
