package com.ralrelia.keygen;

import java.util.ArrayList;

/**11位序列号解析*/
public class Code11Parser extends CodeParser {

	private String key = "13524678";
	private ArrayList<String> macPrefixes = new ArrayList<String>();
	private int[] offsets = { 17, 34, 51, 68 };

	public Code11Parser() {
		// Indexed by the two decimal digits at positions 1-2 of the serial, so only 00 to 09
		// select a prefix.
		macPrefixes.add("AE:A2");
		macPrefixes.add("44:33");
		macPrefixes.add("46:33");
		macPrefixes.add("00:0E");
		macPrefixes.add("00:29");
		macPrefixes.add("A0:C1");
		macPrefixes.add("00:99");
		macPrefixes.add("A0:01");
		macPrefixes.add("B0:01");
		macPrefixes.add("20:F4");
	}

	/**Hex字符转数值*/
	private byte hexCharToByte(char ch) {
		String chars = "0123456789ABCDEF";
		// Only 0-9 and uppercase A-F are recognised; any other character gives -1.
		return (byte) chars.indexOf(ch);
	}

	/**Hex转byte*/
	private byte[] hexToBytes(String mac) {
		int nCount = mac.length() / 2;
		byte[] arrBuffer = new byte[nCount];
		char[] pars = mac.toCharArray();
		for (int i = 0; i < nCount; i++) {
			byte bHigh = hexCharToByte(pars[i * 2]);
			byte bLow = hexCharToByte(pars[(i * 2) + 1]);
			arrBuffer[i] = (byte) ((bHigh << 4) | bLow);
		}
		return arrBuffer;
	}

	@Override
	int getCodeLength() {
		return 11;
	}

	@Override
	String buildMacAddress(int type, String seriCode) {
		StringBuilder builder = new StringBuilder();
		int tag = Integer.valueOf(seriCode.substring(1, 3));
		builder.append(macPrefixes.get(tag));
		builder.append(":");
		byte[] keyByte = hexToBytes(key);
		// The eight hex characters after the tag give four bytes, one per key byte.
		byte[] seriByte = hexToBytes(seriCode.substring(3));
		for (int i = 0; i < keyByte.length; i++) {
			// Bytes are signed, and the & 0xff below wraps the difference to one octet, e.g. 0x05
			// - 0x13 = -14 gives F2.
			int d = seriByte[i] - keyByte[i];
			builder.append(toPaddedHex(d & 0xff, 2));
			builder.append(":");
		}
		builder.deleteCharAt(builder.length() - 1);
		// Six octets: two from the prefix plus the four derived ones.
		return builder.toString().toUpperCase();
	}

	@Override
	String buildCode(String mac, String password) {
		// Expects "AA:BB:CC:DD:EE:FF". Output is "001", AA as 3 decimal digits, BBCC as 5, "0" +
		// password, "0", DD as 3, EEFF as 5; with the 5-digit password that is 26 digits.
		String pair = mac.substring(0, 2);
		String m1 = hexToPaddedDecimal(pair, 3);
		pair = mac.substring(3, 8).replace(":", "");
		String m2 = hexToPaddedDecimal(pair, 5);
		password = "0" + password;
		String header = "001" + m1 + m2 + password + "0";
		pair = mac.substring(mac.length() - 8, mac.length() - 6);
		header = header + hexToPaddedDecimal(pair, 3);
		pair = mac.substring(mac.length() - 5);
		pair = pair.replace(":", "");
		header = header + hexToPaddedDecimal(pair, 5);
		return header;
	}
}
