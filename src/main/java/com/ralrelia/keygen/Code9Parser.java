package com.ralrelia.keygen;

/**9位序列号解析*/
public class Code9Parser extends CodeParser {

	@Override
	int getCodeLength() {
		return 9;
	}

	@Override
	String buildMacAddress(int type, String seriCode) throws CodeFormatException {
		StringBuilder builder = null;
		switch (type) {
		case 1:
		case 4:
			builder = new StringBuilder("00:0E:0B:");
			break;
		case 2:
		case 3:
			builder = new StringBuilder("44:33:4C:");
			break;
		}
		// The last five decimal digits become four hex digits; values above 65535 need five and
		// are rejected below.
		int number = Integer.valueOf(seriCode.substring(seriCode.length() - 5));
		String hexString = toPaddedHex(number, 4);
		if (hexString.length() > 4)
			throw new CodeFormatException(this, "seriCode error!!!" + seriCode);
		// The two bytes are written low byte first, e.g. 4660 = 0x1234 becomes "34:12:".
		builder.append(hexString.substring(hexString.length() - 2)).append(":");
		builder.append(hexString.substring(0, 2)).append(":");
		// Positions 1-3 are read as decimal and written as hex, e.g. 171 becomes "ab", uppercased
		// on return.
		builder.append(toPaddedHex(
				Integer.valueOf(seriCode.substring(1, 4)), 2));
		return builder.toString().toUpperCase();
	}

	@Override
	String buildCode(String mac, String password) {
		password = "0" + password;
		// Eleven zeros take the place of "001" and the two leading MAC fields, keeping the same
		// 26-digit layout.
		String header = "00000000000" + password + "0";
		String pair = mac.substring(mac.length() - 8, mac.length() - 6);
		header = header + hexToPaddedDecimal(pair, 3);
		pair = mac.substring(mac.length() - 5);
		pair = pair.replace(":", "");
		header = header + hexToPaddedDecimal(pair, 5);
		return header;
	}
}
