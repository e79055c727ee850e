package com.alritro.meap.api.sdk.util;

import com.alritro.meap.api.sdk.Constants;
import com.alritro.meap.api.sdk.RequestHolder;
import com.alritro.meap.core.common.utils.CharsetUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 开放接口的签名：全部参数按名字排序后依次拼接 名字+值，
 * hmac 时为以 appSecret 为密钥的 HmacMD5，md5 时为 MD5(appSecret+拼接+appSecret)，结果为大写十六进制
 */
public final class Utils {

	private Utils() {
	}

	public static String signApiRequest(RequestHolder holder, String appSecret, String signMethod) throws IOException {
		StringBuilder text = new StringBuilder();
		// TreeMap sorts keys in natural String order, so the signature does not depend on map
		// order; {b=2, a=1} gives "a1b2". A null value is appended as "null".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(holder.getAllParams()).entrySet()) {
			text.append(entry.getKey()).append(entry.getValue());
		}
		try {
			byte[] digest;
			if (Constants.SIGN_METHOD_HMAC.equalsIgnoreCase(signMethod)) {
				Mac mac = Mac.getInstance("HmacMD5");
				// Both secret and text are encoded as UTF-8 bytes, so the server must sign the
				// same bytes.
				mac.init(new SecretKeySpec(appSecret.getBytes(Constants.CHARSET_UTF8), "HmacMD5"));
				digest = mac.doFinal(text.toString().getBytes(Constants.CHARSET_UTF8));
			} else {
				digest = MessageDigest.getInstance("MD5").digest((appSecret + text + appSecret).getBytes(Constants.CHARSET_UTF8));
			}
			return CharsetUtil.convertEncodeHex(digest).toUpperCase();
		} catch (GeneralSecurityException e) {
			// A missing algorithm or rejected key is reported as IOException.
			throw new IOException(e);
		}
	}
}
