package com.ralrelia.keygen;

import com.ralrelia.keys.model.KeyInfo;

/**解析抽象类*/
public abstract class CodeParser {
	
	/**
	 * Created once per parser; every parse call fills and returns this same object.
	 */
	private KeyInfo info = null;
	
	/**由MAC地址计算校验密码*/
	private String checksumOf(String mac) {
		// Last octet followed by the one before it, e.g. "...:12:34" gives "3412" = 13330, padded
		// to 5 digits.
		StringBuilder builder = new StringBuilder();
		builder.append(mac.substring(mac.length() - 2)).append(
				mac.substring(mac.length() - 5, mac.length() - 3));
		return hexToPaddedDecimal(builder.toString(), 5);
	}
	
	/**获取序列号长度*/
	abstract int getCodeLength();

	/**获取密钥对象*/
	public KeyInfo parse(String seriCode) throws CodeFormatException {
		if (seriCode == null || seriCode.length() != getCodeLength()) {
			throw new CodeFormatException(this, "seriCode:" + seriCode
					+ " format error!");
		}
		// The first character is one hex digit, so the type is 0 to 15.
		info.setType(Integer.valueOf(seriCode.substring(0, 1), 16));
		// Order matters: the password is derived from the MAC, and the key from both.
		info.setMac(buildMacAddress(info.getType(), seriCode));
		info.setPassword(checksumOf(info.getMac()));
		info.setKey(buildCode(info.getMac(), info.getPassword()));
		info.setSnCode(seriCode);
		return info;
	}
	
	/**十进制转十六进制*/
	protected String toPaddedHex(int number, int padding) {
		// Pads on the left up to padding and never truncates, so longer values come back longer.
		StringBuilder builder = new StringBuilder(Integer.toHexString(number));
		for (int i = builder.length(); i < padding; ++i) {
			builder.insert(0, "0");
		}
		return builder.toString();
	}

	/**获取MAC地址*/
	abstract String buildMacAddress(int type, String seriCode) throws CodeFormatException;
	
	/**十六进制转十进制*/
	protected String hexToPaddedDecimal(String hex, int padding) {
		// Throws NumberFormatException for non-hex input; parse does not catch it.
		int number = Integer.parseInt(hex, 16);
		StringBuilder builder = new StringBuilder(String.valueOf(number));
		for (int i = builder.length(); i < padding; ++i) {
			builder.insert(0, "0");
		}
		return builder.toString();
	}
	
	/**获取密钥*/
	abstract String buildCode(String mac, String password);
	
	public CodeParser() {
		info = new KeyInfo();
	}
}
